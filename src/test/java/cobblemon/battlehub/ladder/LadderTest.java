/*
 * Checks how ladders are found and derived from the files the server wrote at start. Ladder.byId
 * must normalise ids, return null for unknown ones, and build suffixed copies that switch
 * mechanics off without touching the base ladder. LadderRegistry is checked for building its
 * ranked and casual lists from ServerConfig and for the defaults it offers. The last test writes
 * custom ladder files, deletes a base file, reloads and changes the config lists. The registry and
 * config it uses are shared by every test in this class.
 */
package cobblemon.battlehub.ladder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.LadderRegistry;

import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.config.ServerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ladder.byId and the defaults LadderRegistry gives, on the ladders the server wrote at start. */
class LadderTest {
    @BeforeAll
    static void start() {
        // The fixture is not kept, because the tests only use the LadderRegistry and ServerConfig
        // singletons it sets up.
        ServerFixture.start("LadderTest", false);
    }

    static List<String> ids(List<Ladder> ladders) {
        return ladders.stream().map(Ladder::getId).toList();
    }

    @Test
    void byIdIgnoresCaseAndSpacesAndAnswersNullForUnknownIds() {
        // assertSame shows that the trimmed, lower-cased lookup returns the registry's own
        // instance, not a copy.
        assertSame(LadderRegistry.getLadder("singles_ranked"), Ladder.byId("  Singles_RANKED "));
        assertTrue(Ladder.byId("singles_ranked").isRanked());
        // null, empty, blank and unknown ids all give null, and so does a valid suffix on an
        // unknown base.
        for (String id : new String[] {null, "", "   ", "nope", "nope_nomega"}) {
            assertNull(Ladder.byId(id), id);
        }
    }

    @Test
    void suffixesGiveACopyThatTurnsOnlyTheNamedMechanicsOff() {
        Ladder base = Ladder.byId("singles_ranked");
        // The order and case of the suffixes do not matter, and the copy's id is the whole string
        // lower-cased.
        for (String id : List.of("singles_ranked_notera_nomega", "SINGLES_RANKED_nomega_notera")) {
            Ladder custom = Ladder.byId(id);
            assertEquals(id.toLowerCase(), custom.getId());
            assertEquals("Ranked Singles Lv. 50 (Custom)", custom.getDisplayName());
            assertTrue(custom.isRanked());
            assertEquals(base.banPresets, custom.banPresets);
            assertFalse(custom.allowsMega());
            assertFalse(custom.allowsTera());
            assertTrue(custom.allowsZMove() && custom.allowsDynamax());
            // Both lists of each copy are changed here to show, in the checks after the loop, that
            // the base ladder's lists are separate.
            custom.bannedSpeciesKeys.add("pikachu");
            custom.banPresets.add("uber");
        }
        assertFalse(base.getBannedSpeciesKeys().contains("pikachu"));
        assertEquals(List.of("ou"), base.banPresets);
    }

    @Test
    void generatedMonotypeLaddersPlayUnderTheSameTypeClause() {
        // The generated monotype ladder adds Same Type Clause to its battle format's rule set, and
        // a plain singles ladder does not.
        assertTrue(Ladder.byId("monotype_50_casual").createBattleFormat().getRuleSet().contains("Same Type Clause"));
        assertFalse(Ladder.byId("singles_50_casual").createBattleFormat().getRuleSet().contains("Same Type Clause"));
    }

    @Test
    void registryListsFollowTheConfigAndCustomFilesOverrideBaseOnes() throws Exception {
        Path dir = ServerFixture.configDir().resolve("ladders");
        // cup is a new ranked ladder with mega off. override.json replaces the base
        // singles_100_casual. The null-id and unparsable files check that loadLadders still
        // completes when such files are present.
        Files.writeString(dir.resolve("custom_ladders/cup.json"), "{\"id\":\"cup\",\"ranked\":true,\"allowMega\":false}");
        Files.writeString(dir.resolve("custom_ladders/override.json"), "{\"id\":\"singles_100_casual\",\"displayName\":\"Override\"}");
        Files.writeString(dir.resolve("custom_ladders/noid.json"), "{\"id\":null,\"displayName\":\"No id\"}");
        Files.writeString(dir.resolve("custom_ladders/broken.json"), "{ not json");
        // Removing a base file and reloading drops that ladder from the registry.
        Files.delete(dir.resolve("triples_100_casual.json"));
        LadderRegistry.loadLadders();

        assertEquals("Override", Ladder.byId("singles_100_casual").getDisplayName());
        assertNull(Ladder.byId("triples_100_casual"));
        assertTrue(Ladder.byId("cup_noz").allowsMega());
        assertFalse(Ladder.byId("cup").allowsMega());

        ServerConfig config = ServerConfig.getInstance();
        // Each list keeps only ids that are loaded and of the right kind, in the order given. The
        // ranked list drops the unknown "missing" and the casual singles_50_casual, leaving cup
        // and singles_ranked. The casual list drops singles_ranked.
        config.setActiveRankedLadders(List.of("missing", "singles_50_casual", "cup", "singles_ranked"));
        config.setActiveCasualLadders(List.of("singles_ranked", "doubles_50_casual", "singles_100_casual"));
        assertEquals(List.of("cup", "singles_ranked"), ids(LadderRegistry.getRankedLadders()));
        assertEquals(List.of("doubles_50_casual", "singles_100_casual"), ids(LadderRegistry.getCasualLadders()));
        // Each default is the first ladder of its filtered list.
        assertEquals("cup", Ladder.defaultRanked().getId());
        assertEquals("doubles_50_casual", Ladder.defaultQuick().getId());

        // With nothing active, both defaults fall back to a loaded ladder, whichever kind it is.
        config.setActiveRankedLadders(List.of());
        config.setActiveCasualLadders(List.of("nope"));
        assertSame(Ladder.defaultQuick(), Ladder.defaultRanked());
        assertEquals("tourney_solo", Ladder.defaultQuick().getId(), "the first of the registry's map of loaded ladders");
    }
}
