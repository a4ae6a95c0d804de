/*
 * Checks the rules a party must pass before a ladder battle by giving each check a newly joined
 * player with the listed Pokémon at level 50. TeamValidator.validateLadderTeam then judges that
 * party against either a ladder looked up by id or a blank Ladder with one setting changed. A null
 * result means the party is accepted; otherwise the exact message text must match. The ban-list
 * and preset lookups in BanLists and BanPresets are also tested on their own, including how they
 * treat spacing, case, null and unknown names.
 */
package app.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.ladder.Ladder;

import com.cobblemon.mod.common.Cobblemon;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules a party is held to before a battle: the ladder's size and bans, the ban presets, the
 * ranked clauses and item bans, the special-Pokémon limits and monotype.
 */
class TeamValidationRulesTest {
    /**
     * Five distinct species; adding one more, such as Pikachu, makes the six-member party the
     * ranked ladders require.
     */
    static final String FIVE = "charmander squirtle bulbasaur gengar snorlax";
    static ServerFixture fx;
    /**
     * Counts the players made so far, so every validation gets a new name and an empty party of
     * its own.
     */
    static int players;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("TeamValidationRulesTest", false);
    }

    @Test
    void ladderClausesBansAndItemBans() {
        assertValid("singles_ranked", "pikachu " + FIVE);
        // Five members are refused on singles_ranked for not being exactly six.
        assertRefused("singles_ranked", "squirtle bulbasaur gengar snorlax pikachu", "Your team must have exactly 6 Pokémon.");
        // A blank Ladder with requiredTeamSize 3 accepts three members; the other settings keep
        // their defaults.
        assertValid(ladder(l -> l.requiredTeamSize = 3), "pikachu squirtle gengar");
        assertRefused("singles_ranked", "pikachu pikachu squirtle bulbasaur gengar snorlax", "Duplicate Pokémon: You have multiple Pikachu.");
        assertRefused("tourney_solo", "pikachu pikachu squirtle bulbasaur gengar snorlax", "Duplicate Pokémon: You have multiple Pikachu.");
        // The same duplicate party is refused on singles_ranked and tourney_solo but accepted on
        // singles_50_casual, so the duplicate-species clause belongs to the ladder.
        assertValid("singles_50_casual", "pikachu pikachu squirtle bulbasaur gengar snorlax");
        // The namespaced part after the slash becomes a held item; two Bright Powders are refused
        // even though every species is different.
        assertRefused("singles_ranked", "pikachu/cobblemon:bright_powder squirtle/cobblemon:bright_powder bulbasaur gengar snorlax charmander",
                "Duplicate items: Multiple Pokémon are holding a Bright powder.");
        assertRefused("singles_ranked", "pikachu/cobblemon:kings_rock " + FIVE, "The item Kings rock is banned in Ranked modes.");
        // King's Rock is refused only on the ranked ladder and is accepted in casual play.
        assertValid("singles_50_casual", "pikachu/cobblemon:kings_rock " + FIVE);
        // The ban key has no namespace, yet it still catches cobblemon:leftovers.
        assertRefused(ladder(l -> l.bannedItemKeys = Set.of("leftovers")), "pikachu/cobblemon:leftovers " + FIVE,
                "The item Leftovers is not allowed (found on Pikachu).");
        // Pikachu as given here is refused for carrying Thunderbolt and for having Static, so its
        // default moves and ability come into play.
        assertRefused(ladder(l -> l.bannedMoveKeys = Set.of("Thunderbolt")), "pikachu " + FIVE,
                "The move Thunderbolt is not allowed (found on Pikachu).");
        assertRefused(ladder(l -> l.bannedAbilityKeys = Set.of("cobblemon:static")), "pikachu " + FIVE,
                "The ability Static is not allowed (found on Pikachu).");
        // A species key with an aspect bans only that form: Alolan Raichu is refused, while a
        // plain Raichu is accepted by the same ladder.
        assertRefused(ladder(l -> l.bannedSpeciesKeys = Set.of("raichu aspect=alola")), "raichu/alolan " + FIVE,
                "The Alola form of Raichu is not allowed.");
        assertValid(ladder(l -> l.bannedSpeciesKeys = Set.of("raichu aspect=alola")), "raichu " + FIVE);
        assertRefused("monotype_50_casual", "pikachu " + FIVE, "Monotype Rules: All your Pokémon must share at least one common type.");
        // Pikachu, Raichu and Alolan Raichu all share the Electric type, so the party passes
        // monotype even though it repeats species.
        assertValid("monotype_50_casual", "pikachu raichu pikachu raichu/alolan pikachu raichu");

        // Item matching ignores case, surrounding spaces, the namespace and the underscore: "
        // KingsRock" matches. A hyphenated key and null do not match.
        assertTrue(BanLists.isBannedItem("cobblemon:kings_rock") && BanLists.isBannedItem(" KingsRock"));
        assertFalse(BanLists.isBannedItem("kings-rock") || BanLists.isBannedItem(null) || BanLists.isBannedItem("cobblemon:leftovers"));
        // Species matching trims and ignores case; an empty name is not banned.
        assertTrue(BanLists.isBannedPokemon(" Mewtwo ") && !BanLists.isBannedPokemon("ho-oh") && !BanLists.isBannedPokemon(""));
    }

    @Test
    void banPresetsAndSpecialPokemonLimits() {
        assertRefused("singles_ranked", "mewtwo " + FIVE, "The Pokémon Mewtwo is not allowed.");
        assertRefused(ladder(l -> l.banPresets = List.of("legendaries", "paradoxes")), "greattusk " + FIVE,
                "The Pokémon Greattusk is not allowed.");
        assertRefused(ladder(l -> l.banPresets = List.of("ultra_beasts")), "nihilego " + FIVE, "The Pokémon Nihilego is not allowed.");
        // A blank Ladder accepts Mewtwo, and an unknown preset name adds no bans; each refusal
        // below comes from the one setting it changes.
        assertValid(ladder(l -> l.banPresets = List.of("no_such_preset")), "mewtwo " + FIVE);
        // Unknown names are skipped while the known preset still resolves, and a null list
        // resolves to an empty set.
        Set<String> ou = BanPresets.resolveBanList(List.of("ou", "no_such_preset"));
        assertTrue(ou.contains("mewtwo") && ou.contains("calyrexshadow") && !ou.contains("pikachu"));
        assertTrue(BanPresets.resolveBanList(null).isEmpty());

        // A limit of zero refuses a single Mewtwo; the wording of the message shows which limit
        // was hit.
        assertRefused(ladder(l -> l.maxSubLegendary = 0), "mewtwo " + FIVE, "You exceeded the limit of Legendary Pokémon (Max: 0).");
        assertRefused(ladder(l -> l.allowRestrictedLegendary = false), "mewtwo " + FIVE, "Restricted Legendary Pokémon are not allowed.");
        assertRefused(ladder(l -> l.maxRestricted = 0), "mewtwo " + FIVE, "You exceeded the limit of Restricted Legendaries (Max: 0).");
        assertRefused(ladder(l -> l.allowMythical = false), "mew " + FIVE, "Mythical Pokémon are not allowed.");
        assertRefused(ladder(l -> l.maxMythical = 0), "mew " + FIVE, "You exceeded the limit of Mythical Pokémon (Max: 0).");
        assertRefused(ladder(l -> l.allowParadox = false), "greattusk " + FIVE, "Paradox Pokémon are not allowed.");
        assertRefused(ladder(l -> l.maxParadox = 0), "greattusk " + FIVE, "You exceeded the limit of Paradox Pokémon (Max: 0).");
        // Mew and Great Tusk count as two special Pokémon, so a combined limit of 1 refuses them
        // and a limit of 2 accepts them.
        assertRefused(ladder(l -> l.maxCombinedSpecial = 1), "mew greattusk gengar snorlax pikachu squirtle",
                "You exceeded the combined limit of Special Pokémon (Max: 1).");
        assertValid(ladder(l -> l.maxCombinedSpecial = 2), "mew greattusk gengar snorlax pikachu squirtle");
    }

    /**
     * Starts from a blank Ladder so that only the setting given by the lambda differs from the
     * defaults.
     */
    static Ladder ladder(Consumer<Ladder> settings) {
        Ladder ladder = new Ladder();
        settings.accept(ladder);
        return ladder;
    }

    static void assertValid(Object ladder, String party) {
        // Passing the party as the assertion message shows which case failed.
        assertEquals(null, validate(ladder, party), party);
    }

    static void assertRefused(Object ladder, String party, String message) {
        assertEquals(message, validate(ladder, party), party);
    }

    /** A new player with the party (species, or species/held item, or raichu/alolan) checked against the ladder. */
    static String validate(Object ladder, String party) {
        // Joins a new player for each call so parties never mix between checks.
        String name = "V" + (++players);
        fx.run("join " + name);
        for (String member : party.split(" ")) {
            String[] parts = member.split("/");
            // Each member is given as its species at level 50; a part after the slash containing a
            // colon becomes held_item, and any other part becomes an aspect, as in raichu/alolan.
            List<String> props = new ArrayList<>(List.of(parts[0], "level=50"));
            if (parts.length > 1) props.add(parts[1].contains(":") ? "held_item=" + parts[1] : "aspect=" + parts[1]);
            fx.run("give " + name + " " + String.join(" ", props));
        }
        class_3222 player = fx.player(name);
        // The ladder argument is either a Ladder instance or a ladder id, which Ladder.byId
        // resolves.
        class_2561 error = TeamValidator.validateLadderTeam(player, Cobblemon.INSTANCE.getStorage().getParty(player),
                ladder instanceof Ladder l ? l : Ladder.byId((String) ladder));
        // Returns the refusal as plain text, or null when the party is accepted.
        return error == null ? null : error.getString();
    }
}
