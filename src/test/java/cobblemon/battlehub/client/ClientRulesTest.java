/*
 * Tests client singletons without a server: the battle transition overlay's lead pick, countdown
 * and hit testing; the queue overlay's text; ClientState's ranked totals; and ChatComponent's
 * message lists. The singletons keep their state between tests, so each test first resets what it
 * uses with start, update or fresh messages. Drawing uses a class_332 that records each draw call,
 * and the text entries are compared against regular expressions.
 */
package cobblemon.battlehub.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.client.shellscreen.components.ChatComponent;
import cobblemon.battlehub.network.ArenaBattleTransitionPacket;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.network.RankedLadderSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** The client rules the hub, the HUD and the lead pick rest on, on the client alone. */
class ClientRulesTest {

    @Test
    void leadPickTakesALeadPerActiveSlotDropsTheEarliestAndEndsAfterItsGrace() {
        BattleTransitionOverlay overlay = BattleTransitionOverlay.getInstance();
        // A doubles transition with three Pokémon per side needs two leads.
        overlay.start(transition("doubles", 3));
        assertTrue(overlay.toggleOwnSlot(0));
        assertFalse(overlay.hasAllLeadsSelected());
        overlay.toggleOwnSlot(1);
        assertTrue(overlay.hasAllLeadsSelected());
        // A third pick drops the earliest pick, slot 0, leaving [1, 2].
        assertTrue(overlay.toggleOwnSlot(2));
        assertEquals(List.of(1, 2), overlay.getSelectedOwnSlots());
        // Toggling a slot that is already picked removes it and returns false.
        assertFalse(overlay.toggleOwnSlot(1));
        assertEquals(List.of(2), overlay.getSelectedOwnSlots());
        // A team of three has slots 0 to 2 only.
        assertFalse(overlay.hasOwnPokemonAt(3));
        // 640x360: the own row starts at x 149, y 190; cards are 52 wide with a 6 pixel gap.
        assertEquals(1, overlay.getOwnPartySlotAt(149 + 58 + 51, 200, 640, 360));
        // x 201 is the first pixel after the first card (149 to 200), inside the gap, so nothing
        // is hit.
        assertEquals(-1, overlay.getOwnPartySlotAt(149 + 52, 200, 640, 360));
        // y 189 is one pixel above the row, so nothing is hit.
        assertEquals(-1, overlay.getOwnPartySlotAt(160, 189, 640, 360));

        overlay.start(transition("triples", 2));
        overlay.toggleOwnSlot(0);
        overlay.toggleOwnSlot(1);
        // Two Pokémon against three triples slots: picking both counts as complete.
        assertTrue(overlay.hasAllLeadsSelected(), "a team smaller than the slots leads whole");
        // 40 ticks bring the countdown to 0, but the overlay stays active through 200 more ticks
        // and closes on the 241st.
        for (int i = 0; i < 40; i++) overlay.tick();
        assertEquals(0, overlay.getRemainingTicks());
        assertTrue(overlay.isActive());
        for (int i = 0; i < 200; i++) overlay.tick();
        assertTrue(overlay.isActive());
        overlay.tick();
        assertFalse(overlay.isActive());
    }

    @Test
    void queueOverlayTellsRankedFromCasualCountsTheServersWaitAndTurnsIntoTheMatch() {
        QueueStatusOverlay overlay = QueueStatusOverlay.getInstance();
        // Both packets pass true first, yet only this one counts as ranked, so rankedness comes
        // from the other fields; its 65-second wait shows as 01:05 or 01:06.
        overlay.update(new QueueStatusPacket(true, "Ranked Queue", "Ranked Doubles Lv. 50", "", 65, 2));
        assertTrue(overlay.isRankedQueue());
        assertDraws(overlay, "Searching Ranked Match\\.\\.\\.", "Ranked - Ranked Doubles Lv\\. 50", "Standard Rules", "Searching\\.\\.\\. 01:0[56]");
        // The 3-second countdown may already read 2 by the time it is drawn.
        overlay.showMatchFound("Bob", 3);
        assertDraws(overlay, "MATCH FOUND!", "vs Bob", "Starting in [23]\\.\\.\\.");
        overlay.setVisible(false);
        assertEquals(List.of(), draw(overlay));
        // An empty ladder name is shown as Default Ladder.
        overlay.update(new QueueStatusPacket(true, "Quick Queue", "", "Casual Singles format.", 0, 1));
        assertFalse(overlay.isRankedQueue());
        assertDraws(overlay, "Searching Casual Match\\.\\.\\.", "Casual - Default Ladder", "Casual Singles format\\.", "Searching\\.\\.\\. 00:0[01]");
    }

    @Test
    void clientStateHeadlinesThePeakAndTheTotalsOfTheRankedLadders() {
        // The peak rating is max(300, 700) = 700, wins are 2 + 1 = 3 and losses are 1 + 3 = 4.
        ClientState.setRankedSync("Season 2", 5L, List.of(
                new RankedLadderSnapshot("singles_ranked", 300, 2, 1, 0, 0, 0, 0, List.of()),
                new RankedLadderSnapshot("doubles_ranked", 700, 1, 3, 0, 0, 1, 1, List.of())));
        assertEquals(List.of(700, 3, 4), List.of(ClientState.getRankedRating(), ClientState.getRankedWins(), ClientState.getRankedLosses()),
                "the peak rating, the wins and losses summed");
    }

    @Test
    void chatTabsDropALineThatRepeatsTheLastAndKeepTheNewestHundred() {
        for (int i = 0; i < 105; i++) {
            ChatComponent.addMessage(class_2561.method_43470("line " + i), true);
            ChatComponent.addMessage(class_2561.method_43470("line " + i), true);
        }
        ChatComponent.addMessage(class_2561.method_43470("line 104"), false);
        assertEquals(100, ChatComponent.GLOBAL_MESSAGES.size());
        assertEquals("line 5", ChatComponent.GLOBAL_MESSAGES.get(0).getString());
        assertEquals(1, ChatComponent.LOCAL_MESSAGES.size());
    }

    /**
     * Both sides get teamSize copies of one Pikachu entry; the 40 matches the 40 ticks counted
     * down in the lead-pick test.
     */
    private static ArenaBattleTransitionPacket transition(String battleType, int teamSize) {
        ArenaTransitionPokemonEntryPayload entry = new ArenaTransitionPokemonEntryPayload("cobblemon:pikachu", "Pikachu",
                "Static", "", List.of("electric"), List.of("Spark"), "Hardy", 50);
        List<ArenaTransitionPokemonEntryPayload> team = new ArrayList<>(Collections.nCopies(teamSize, entry));
        return new ArenaBattleTransitionPacket("Alice", "00000000-0000-0000-0000-000000000001", "Bob",
                "00000000-0000-0000-0000-000000000002", team, team, 40, battleType, 0, 0, 30, 60, 10);
    }

    /** The texts drawn, each matching its pattern (the clock may tick a second meanwhile). */
    private static void assertDraws(QueueStatusOverlay overlay, String... patterns) {
        List<String> drawn = draw(overlay);
        // The count is checked first, so an extra or missing text fails even when every pattern
        // matches.
        assertEquals(patterns.length, drawn.size(), drawn.toString());
        for (int i = 0; i < patterns.length; i++) assertTrue(drawn.get(i).matches(patterns[i]), drawn.toString());
    }

    private static List<String> draw(QueueStatusOverlay overlay) {
        // This class_332 records its draw calls; only the "text" ones are kept, in drawing order.
        class_332 context = new class_332();
        overlay.render(context, 640, 360);
        return context.getDrawn().stream().filter(d -> d.kind().equals("text")).map(class_332.Drawn::text).toList();
    }
}
