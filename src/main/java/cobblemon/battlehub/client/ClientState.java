package cobblemon.battlehub.client;

import app.tournament.Translations;

import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.network.RespondUserProfilePacket;
import cobblemon.battlehub.network.SyncRankedConfigPacket;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

/**
 * Everything the hub and the HUD show that the server synced to this client. The public fields are
 * written straight from ClientBootstrap's receivers and the pages; the rest is set by
 * ClientPacketHandler and read through the getters.
 */
public final class ClientState {

    private ClientState() {}

    // Duel invites and their feedback
    public static String duelFeedbackMsg = null;
    public static long duelFeedbackMs = 0L;
    public static String pendingDuelInviter = null;
    public static String pendingDuelLadderId = null;
    public static long pendingDuelTimeoutMs = 0L;

    // Shop
    public static String lastShopFeedback = null;
    public static boolean lastShopFeedbackSuccess = false;
    public static int shopFeedbackTimer = 0;
    public static long nextRotationTimeMs = 0L;
    public static String shopProductsJson = null;

    // Tournaments; the state starts as "[]", which the pages read as no tournaments, because the
    // tournaments page calls equals on it before any sync arrives.
    public static String multiTournamentStateJson = "[]";
    public static String multiTournamentBracketJson = null;
    public static String tournamentBracketJson = null;
    public static String tournamentPrepBlocoId = null;
    public static long tournamentPrepDeadlineMs = 0L;

    // Camera settings (0 orbit, 1 focus)
    public static boolean cinematicEnabled = true;
    public static int cameraStyle = 0;

    /** The last battle's transition (both teams), for the post-match screen. */
    public static ArenaBattleTransitionPacket lastTransition = null;

    /** The last ranked config the server sent. */
    public static SyncRankedConfigPacket rankedConfig = null;

    private static RespondUserProfilePacket ownProfile = null;
    private static RespondUserProfilePacket viewingProfile = null;
    private static List<ArenaMatchHistoryEntryPayload> recentMatchHistory = List.of();
    private static List<RankedLadderSnapshot> rankedSnapshots = List.of();
    private static String currentSeasonName = "";
    private static long currentSeasonStartedAtMs = 0L;
    private static int playersInQueue = 0;
    private static boolean queueRejected = false;
    private static boolean matchFound = false;
    private static List<ActiveBattlePayload> activeBattles = List.of();
    private static boolean spectating = false;

    // Written by the packet handlers
    /** The own profile and match history sent with the open-GUI payload. */
    public static void setOwnProfile(RespondUserProfilePacket profile, List<ArenaMatchHistoryEntryPayload> recentMatches) {
        ownProfile = profile;
        // A null match list is stored as empty, so getRecentMatchHistory never returns null.
        recentMatchHistory = recentMatches != null ? recentMatches : List.of();
        // A null profile leaves the ranked snapshots and season start as they were. The season
        // name is never set from a profile, only by setRankedSync.
        if (profile != null) {
            rankedSnapshots = profile.rankedLadderSnapshots();
            currentSeasonStartedAtMs = profile.currentSeasonStartedAtMs();
        }
    }

    public static void setRankedSync(String seasonName, long seasonStartedAtMs, List<RankedLadderSnapshot> snapshots) {
        currentSeasonName = seasonName;
        currentSeasonStartedAtMs = seasonStartedAtMs;
        // This method and setOwnProfile both write the snapshots and the season start, so
        // whichever arrives last wins.
        rankedSnapshots = snapshots != null ? snapshots : List.of();
    }

    public static void setViewingProfile(RespondUserProfilePacket profile) {
        viewingProfile = profile;
    }

    /** Closes the other-player profile view. */
    public static void clearViewingProfile() {
        viewingProfile = null;
    }

    public static void setPlayersInQueue(int count) {
        playersInQueue = count;
    }

    /** Set when the server refuses a queue join; the Play page reads it once. */
    public static void markQueueRejected() {
        queueRejected = true;
    }

    public static void markMatchFound() {
        matchFound = true;
    }

    public static void setActiveBattles(List<ActiveBattlePayload> battles) {
        activeBattles = battles != null ? battles : List.of();
    }

    public static void setSpectating(boolean value) {
        spectating = value;
    }

    // Queue
    public static int getPlayersInQueue() {
        return playersInQueue;
    }

    /**
     * Drops a pending refusal without reporting it, unlike consumeQueueRejection.
     */
    public static void clearQueueRejection() {
        queueRejected = false;
    }

    /** True once per rejection: reading it clears it. */
    public static boolean consumeQueueRejection() {
        boolean value = queueRejected;
        queueRejected = false;
        return value;
    }

    /** True once per match found: reading it clears it. */
    public static boolean consumeMatchFound() {
        boolean value = matchFound;
        matchFound = false;
        return value;
    }

    /**
     * The six party slots as the Cobblemon client knows them, with null for an empty slot.
     */
    public static List<Pokemon> getPartyPreview() {
        List<Pokemon> party = new ArrayList<>();
        // The list always ends with exactly six entries. A bigger party is cut at six, and a party
        // of four gets two trailing nulls.
        for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
            if (party.size() == 6) break;
            party.add(pokemon);
        }
        while (party.size() < 6) party.add(null);
        return party;
    }

    // Spectating
    public static List<ActiveBattlePayload> getActiveBattlesList() {
        return activeBattles;
    }

    public static boolean isSpectating() {
        return spectating;
    }

    // Profiles
    /** The profile of another player being viewed, or null when none is open. */
    public static RespondUserProfilePacket getViewingProfile() {
        return viewingProfile;
    }

    /** The name from the own profile, or the local player's name before the hub has opened. */
    public static String getPlayerName() {
        if (ownProfile != null && ownProfile.playerName() != null) return ownProfile.playerName();
        // The local player's name is used until the own profile arrives. With no local player
        // entity the name is an empty string.
        class_310 client = class_310.method_1551();
        return client.field_1724 != null ? client.field_1724.method_5477().getString() : "";
    }

    public static String getCurrentSeasonName() {
        return currentSeasonName;
    }

    public static long getCurrentSeasonStartedAtMs() {
        return currentSeasonStartedAtMs;
    }

    public static List<RankedLadderSnapshot> getRankedSnapshots() {
        return rankedSnapshots;
    }

    public static List<CasualLadderSnapshot> getCasualSnapshots() {
        // Casual snapshots come only from the own profile. Ranked ones are also replaced by the
        // ranked sync.
        return ownProfile != null ? ownProfile.casualLadderSnapshots() : List.of();
    }

    /** Leaderboard rows of the ladder with that id, ignoring case; empty when no ladder matches. */
    public static List<String> getLeaderboardEntriesForFormat(String ladderId) {
        for (RankedLadderSnapshot snapshot : rankedSnapshots) {
            // Ladders with a null id are skipped. A null ladderId never matches, since
            // equalsIgnoreCase(null) is false, so the result is an empty list.
            if (snapshot.ladderId() != null && snapshot.ladderId().equalsIgnoreCase(ladderId)) {
                return snapshot.leaderboardEntries();
            }
        }
        return List.of();
    }

    /** The profile's headline: the peak rating over the ranked ladders ("Peak Elo"). */
    public static int getRankedRating() {
        // The peak starts at 0, so no ladders gives 0 and a negative rating is never shown.
        int peak = 0;
        for (RankedLadderSnapshot snapshot : rankedSnapshots) peak = Math.max(peak, snapshot.rankedRating());
        return peak;
    }

    /** Ranked wins over every ranked ladder. */
    public static int getRankedWins() {
        int wins = 0;
        for (RankedLadderSnapshot snapshot : rankedSnapshots) wins += snapshot.rankedWins();
        return wins;
    }

    /** Ranked losses over every ranked ladder. */
    public static int getRankedLosses() {
        int losses = 0;
        for (RankedLadderSnapshot snapshot : rankedSnapshots) losses += snapshot.rankedLosses();
        return losses;
    }

    /** Honour in percent; 100 before the profile arrives. */
    public static int getHonorRating() {
        return ownProfile != null ? ownProfile.honorScore() : 100;
    }

    public static int getTotalLifetimeQuits() {
        return ownProfile != null ? ownProfile.totalLifetimeQuits() : 0;
    }

    /** Turns per battle with one decimal, or the "N/A" text when no battle was played. */
    public static String getTurnAverage() {
        if (ownProfile == null || ownProfile.totalBattles() == 0) return Translations.translatePlain("gui.clientstate.na");
        // For example, 53 turns over 4 battles gives "13.3". Locale.ROOT keeps the dot as the
        // decimal mark under every system locale.
        return String.format(Locale.ROOT, "%.1f", ownProfile.totalTurnsPlayed() / (double) ownProfile.totalBattles());
    }

    public static String getFavoritePokemon() {
        if (ownProfile == null || ownProfile.favoritePokemon() == null || ownProfile.favoritePokemon().isEmpty()) {
            return Translations.translatePlain("gui.clientstate.none");
        }
        return ownProfile.favoritePokemon();
    }

    /** Wins with a team sharing that type; types are lower-case ids such as "fire". */
    public static int getMonotypeWins(String type) {
        if (ownProfile == null || ownProfile.monotypeWins() == null) return 0;
        // The lookup is exact, so the type must match the stored key's case. A type with no entry
        // counts as 0 wins.
        return ownProfile.monotypeWins().getOrDefault(type, 0);
    }

    public static List<ArenaMatchHistoryEntryPayload> getRecentMatchHistory() {
        return recentMatchHistory;
    }
}
