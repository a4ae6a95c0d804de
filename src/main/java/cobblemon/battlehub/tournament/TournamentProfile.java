/*
 * Holds one tournament's settings as public mutable fields with defaults, so a freshly constructed
 * profile describes a 16-player tournament needing at least 4 entrants, inactive and closed for
 * manual registration.
 */
package cobblemon.battlehub.tournament;

public class TournamentProfile {

    /**
     * Because the field is transient, it never reaches serialized output and stays null after
     * deserialization until assigned.
     */
    public transient String fileId; // Ignorado na serialização

    public String lastChampion = "";
    public boolean showChampion = true;
    
    // Identificador do Torneio
    public String tournamentId = "default";

    public String name = "Default";
    public String description = "A classic 6v6 singles tournament! Prove your worth and become the ultimate champion.";
    
    public boolean tournamentActive = false;

    public boolean manualRegistrationOpen = false; 

    public int maxParticipants = 16;
        
    public int minParticipants = 4;

    public boolean testModeNoMinLimit = false;


    public String ladderName = "OverUsed (OU)";
    public String ladderId = "tourney_solo";
    public String dateText = "Saturday, July 15th, at 18:00";
    public String rewardsText = "$100 + Shiny Pokémon";
    
}
