/*
 * Plays tournaments end to end on a server fixture that is started once and shared by every test.
 * Each test creates its own tournament with fx.tournament, registers players by sending
 * RegisterTournamentPacket as them, and drives the tournament with console commands under the
 * names /bhubtournament, /bht, /bhunt and /cbht. Results are read back from the last
 * TournamentSyncStatePacket and SyncBracketPayload that a player received, parsed with Gson by the
 * helpers at the bottom. Tournaments, players and registrations persist between tests, so each
 * test uses its own tournament ids and player names.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;
import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentMatch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tournaments over a profile: registration by the hub's payloads, the
 * /bhubtournament commands and aliases, the arena battle of a match and the bracket it advances.
 */
class TournamentTest {
    /**
     * Set once in start and shared by every test, so state built in one test is still there in the
     * next.
     */
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("TournamentTest", false);
    }

    @Test
    void aTournamentIsPlayedFromRegistrationToItsChampion() throws Exception {
        // The arguments are id, display name, whether registration is open, minimum and maximum: a
        // closed tournament refuses registrations, a roll below the minimum is refused, and fill
        // tops the count up to the maximum.
        fx.tournament("cup", "Cup", true, 2, 4);
        fx.run("join Alice", "join Bob", "give Alice pikachu level=50", "give Bob charmander level=50");
        fx.send("Alice", new RegisterTournamentPacket("cup"));
        fx.send("Bob", new RegisterTournamentPacket("cup"));
        // Alice's last state payload already counts Bob's registration, so the sync also reaches
        // players other than the one who registered.
        assertEquals(2, state("Alice", "cup").get("count").getAsInt());

        // Two entrants make a single match, named <id>_phase_<round>_<number>.
        fx.run("/bhubtournament cup roll");
        assertEquals("IN_PROGRESS", state("Alice", "cup").get("status").getAsString());
        assertEquals("WAITING", match("Bob", "cup_phase_1_1").get("status").getAsString());
        // Starting the match moves it from WAITING to PREPARING and sends its players a bracket
        // payload whose prepBlocoId names it.
        fx.run("/bht startmatch cup_phase_1_1");
        assertEquals("PREPARING", match("Alice", "cup_phase_1_1").get("status").getAsString());
        assertEquals("cup_phase_1_1", ServerFixture.lastPayload("Alice", SyncBracketPayload.class).prepBlocoId());
        // Forcing the arena moves the match straight to PLAYING.
        fx.run("/cbht forcearena cup_phase_1_1");
        assertEquals("PLAYING", match("Bob", "cup_phase_1_1").get("status").getAsString());

        // The win is reported only after 601 ticks, and one more tick lets the finished battle
        // update the match and the tournament.
        fx.run("tick 601", "win Alice", "tick");
        JsonObject done = match("Bob", "cup_phase_1_1");
        assertEquals("FINISHED", done.get("status").getAsString());
        // The match stores its winner as a UUID string, while the tournament's lastchamp stores
        // the name.
        assertEquals(fx.player("Alice").method_5667().toString(), done.get("winner").getAsString());
        assertEquals("FINISHED", state("Bob", "cup").get("status").getAsString());
        assertEquals("Alice", state("Bob", "cup").get("lastchamp").getAsString());
    }

    @Test
    void playersOfAPreparingMatchAreLockedFromBlocksEntitiesAndCommands() throws Exception {
        fx.tournament("lock", "Lock", true, 2, 2);
        // Eli joins but never registers, so he is the unlocked control in the checks below.
        fx.run("join Cal", "join Dee", "join Eli");
        fx.send("Cal", new RegisterTournamentPacket("lock"));
        fx.send("Dee", new RegisterTournamentPacket("lock"));
        // Preparing with a duration of 5m puts both players of the only match into the locked
        // state.
        fx.run("/bht lock roll", "/bht prep lock_phase_1_1 5m");
        // Empties the fixture's log so that lines() and text() below hold only what the following
        // commands produce.
        ServerFixture.clear();
        fx.run("Cal: /me waves");
        // Cal's command is refused before it runs, so nothing is said in chat; the refusal goes to
        // his action bar.
        assertEquals("", ServerFixture.said("Cal"));
        assertTrue(ServerFixture.lines().contains("[actionbar Cal] You cannot use commands while preparing for a tournament match!"));
        fx.run("Eli: /me waves");
        assertEquals("* Eli waves", ServerFixture.said("Eli").strip(), "others' commands run");
        // Fires the Fabric callbacks directly: locked players get field_5814 back, while Eli, who
        // is not in the match, gets field_5811.
        assertEquals(class_1269.field_5814, useBlock("Cal"));
        assertEquals(class_1269.field_5814, useEntity("Dee"));
        assertEquals(class_1269.field_5811, useBlock("Eli"));
        assertTrue(ServerFixture.text().contains("[actionbar Cal] You cannot interact with blocks while preparing for a tournament match!"));
        assertTrue(ServerFixture.text().contains("[actionbar Dee] You cannot interact with entities while preparing for a tournament match!"));

        // The roll decides which player is side 1, so the name is read from the manager rather
        // than assumed.
        String p1 = tm().findMatchByBlockId("lock_phase_1_1").p1Name;
        // setwinner also takes a player's name; deciding the match releases the lock, as the next
        // check shows.
        fx.run("/bht setwinner lock_phase_1_1 " + p1);
        assertEquals(class_1269.field_5811, useBlock("Cal"));
        assertEquals(p1, state("Cal", "lock").get("lastchamp").getAsString(), "the player named wins");
    }

    @Test
    void playerlistClearCancelAndReloadDoWhatTheySay() throws Exception {
        fx.tournament("open", "Open", true, 2, 4);
        // playerlist add registers a player who is not online, listed as "[BOT] Zed"; Fin only
        // joins to receive the payloads.
        fx.run("join Fin", "/bht open playerlist add Zed");
        assertEquals("[BOT] Zed", state("Fin", "open").get("playersList").getAsString());
        // fill tops the tournament up to its maximum of 4, so adding Zoe is refused with the
        // "already full" message.
        fx.run("/bhunt open playerlist fill", "/bht open playerlist add Zoe");
        assertEquals(4, state("Fin", "open").get("count").getAsInt());
        assertTrue(ServerFixture.lines().contains("[console] §c§c§l[BHUB - TOURNAMENT]§c The tournament is already full!"), "no markup shown");
        // During registration, clear drops every registration.
        fx.run("/bht open clear");
        assertEquals(0, state("Fin", "open").get("count").getAsInt());

        // After a roll, clear leaves the players in place.
        fx.run("/bht open playerlist fill", "/bht open roll", "/bht open clear");
        assertEquals(4, state("Fin", "open").get("count").getAsInt(), "a started tournament keeps its players");
        // Four players make two first-round matches.
        assertEquals(2, matches("Fin", "open").size());
        // cancel goes back to REGISTRATION and drops the bracket but keeps the four players.
        fx.run("/bht open cancel");
        assertEquals("REGISTRATION", state("Fin", "open").get("status").getAsString());
        assertEquals(0, matches("Fin", "open").size());
        assertEquals(4, state("Fin", "open").get("count").getAsInt());

        // Defining the same id again acts as a reload: the name changes and the registrations
        // stay.
        fx.tournament("open", "Open Cup", true, 2, 4);
        assertEquals("Open Cup", state("Fin", "open").get("name").getAsString());
        assertEquals(4, state("Fin", "open").get("count").getAsInt(), "the registrations survive a reload");
    }

    /**
     * Registrations refused when closed or full, the roll's minimum, byes for a bracket that is not a power of two, the
     * winners paired into the next phase and the final, and a timed-out preparation won by the only
     * side that reported ready.
     */
    @Test
    void theBracketAdvancesFromByesThroughPhasesToTheFinal() throws Exception {
        // shut is closed to registration; big takes up to 5 players.
        fx.tournament("shut", "Shut", false, 2, 4);
        fx.tournament("big", "Big", true, 2, 5);
        fx.run("join Gil", "join Hal", "join Ian");
        ServerFixture.clear();
        fx.send("Gil", new RegisterTournamentPacket("shut"));
        fx.send("Hal", new RegisterTournamentPacket("big"));
        // Only Hal is registered at this point, which is below the minimum of 2, so this roll is
        // refused.
        fx.run("/bht big roll");
        assertTrue(tm().getTournament("shut").participants.isEmpty());
        assertTrue(ServerFixture.lines().contains("[console] §c§c§l[BHUB - TOURNAMENT]§c Not enough players! (Minimum: 2)"), "no markup shown");
        fx.send("Ian", new RegisterTournamentPacket("big"));
        // Hal and Ian plus three bots reach big's maximum of 5, so Gil's registration after the
        // fill is refused.
        fx.run("/bht big playerlist fill");
        fx.send("Gil", new RegisterTournamentPacket("big"));
        assertFalse(tm().getTournament("big").participants.containsKey(fx.player("Gil").method_5667()));

        fx.run("/bht big roll");
        List<JsonObject> first = matches("Gil", "big");
        // Five entrants are padded to 8, which gives 4 first-round matches: 3 have BYE on side 2
        // and already have a winner, and 1 is a real match left WAITING.
        assertEquals(4, first.size(), "5 entrants fill a bracket of 8");
        assertEquals(3, first.stream().filter(m -> m.get("p2Name").getAsString().equals("BYE") && m.has("winner")).count());
        JsonObject live = first.stream().filter(m -> m.get("status").getAsString().equals("WAITING")).findFirst().orElseThrow();
        // A number picks the side (here side 2). Deciding the last first-round match appends phase
        // 2, whose two matches follow the four first-round ones at indices 4 and 5.
        fx.run("/bht setwinner " + live.get("blockId").getAsString() + " 2");
        assertEquals(List.of("big_phase_2_1", "big_phase_2_2"), blockIds("Gil", "big").subList(4, 6));
        // Side 1 wins phase_2_1 and side 2 wins phase_2_2, so those winners become the final's p1
        // and p2; the tournament stays IN_PROGRESS until the final is decided.
        fx.run("/bht setwinner big_phase_2_1 1", "/bht setwinner big_phase_2_2 2");
        JsonObject fin = match("Gil", "big_final_1");
        assertEquals(match("Gil", "big_phase_2_1").get("p1Name").getAsString(), fin.get("p1Name").getAsString());
        assertEquals(match("Gil", "big_phase_2_2").get("p2Name").getAsString(), fin.get("p2Name").getAsString());
        assertEquals("IN_PROGRESS", state("Gil", "big").get("status").getAsString());

        fx.run("/bht setwinner big_final_1 2");
        assertEquals(fin.get("p2Name").getAsString(), state("Gil", "big").get("lastchamp").getAsString());
        assertEquals("FINISHED", state("Gil", "big").get("status").getAsString());

        // A fresh two-player tournament for the preparation timeout; Hal and Ian take part again
        // after big has finished.
        fx.tournament("duel", "Duel", true, 2, 2);
        fx.send("Hal", new RegisterTournamentPacket("duel"));
        fx.send("Ian", new RegisterTournamentPacket("duel"));
        fx.run("/bht duel roll", "/bht prep duel_phase_1_1 5m");
        TournamentMatch prep = tm().findMatchByBlockId("duel_phase_1_1");
        // Only side 2 gets a team and reports ready; side 1 never does.
        fx.team(prep.p2Name);
        fx.send(prep.p2Name, new TournamentReadyPacket("duel_phase_1_1"));
        // Moving the deadline to 1 makes the next tick find the preparation expired, and that tick
        // awards the match to the side that was ready.
        prep.prepDeadlineMs = 1;
        fx.run("tick");
        assertEquals(prep.p2.toString(), match("Hal", "duel_phase_1_1").get("winner").getAsString(), "only side 2 was ready");
    }

    /**
     * The singleton that the commands change, so matches read from it are the same objects the
     * server works on.
     */
    private static TournamentManager tm() {
        return TournamentManager.getInstance();
    }

    /**
     * Takes the tournament with this id from the "tournaments" array of the player's last state
     * payload; a missing id fails through find.
     */
    private static JsonObject state(String player, String id) {
        String json = ServerFixture.lastPayload(player, TournamentSyncStatePacket.class).multiTournamentJson();
        return find(JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("tournaments"), "id", id);
    }

    /**
     * The bracket payload is a top-level array of tournaments, each holding a "matches" array,
     * returned in payload order.
     */
    private static List<JsonObject> matches(String player, String id) {
        String json = ServerFixture.lastPayload(player, SyncBracketPayload.class).multiBracketJson();
        return find(JsonParser.parseString(json).getAsJsonArray(), "id", id).getAsJsonArray("matches").asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    private static List<String> blockIds(String player, String id) {
        return matches(player, id).stream().map(m -> m.get("blockId").getAsString()).toList();
    }

    /**
     * The tournament id is taken as the text before the first underscore, e.g. "cup_phase_1_1"
     * gives "cup", so it only works for ids without '_', as all ids here are.
     */
    private static JsonObject match(String player, String blockId) {
        return matches(player, blockId.substring(0, blockId.indexOf('_'))).stream()
                .filter(m -> m.get("blockId").getAsString().equals(blockId)).findFirst().orElseThrow();
    }

    /**
     * Linear search that returns the first element whose key equals the value; otherwise it fails
     * the test, showing the whole array.
     */
    private static JsonObject find(Iterable<JsonElement> array, String key, String value) {
        for (JsonElement e : array) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        throw new AssertionError(value + " not in " + array);
    }

    /**
     * Fires the use-block callback for the main hand with a fixed hit at block (0, 64, 0).
     */
    private static class_1269 useBlock(String name) {
        class_3222 p = fx.player(name);
        return UseBlockCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808,
                new class_3965(new class_243(0, 64, 0), class_2350.field_11036, new class_2338(0, 64, 0), false));
    }

    /**
     * Targets Eli, who is never locked, so only the user's own lock can refuse the interaction.
     */
    private static class_1269 useEntity(String name) {
        class_3222 p = fx.player(name);
        return UseEntityCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808, fx.player("Eli"), null);
    }
}
