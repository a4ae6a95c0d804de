/*
 * Sends the hub's client request payloads through the fixture exactly as a client would, then
 * checks the payloads and chat lines the server answers with and the state it changes. The send
 * helper clears Out before each request, so last and ServerFixture.said see only the replies to
 * that request. A missing reply therefore reads as null. duel and battle build a casual duel in
 * two stages: invited and accepted, then leads chosen. The config and template requests are
 * checked once with and once without operator permission. All tests share one fixture, and each
 * uses its own player names.
 */
package cobblemon.battlehub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import app.tournament.BattleLang;
import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.CommandLang;
import app.tournament.Glicko2Calculator;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;
import app.tournament.TeamValidator;
import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.stats.PlayerStats;

import com.cobblemon.mod.common.battles.BattleRegistry;

import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Out;

/**
 * The hub's client payloads, sent through the stand-in network as the client sends them, behind the
 * licence (a server the test builds as integrated), and the answers that come back.
 */
class ClientRequestsTest {
    /**
     * The level-50 casual ladder id used by every queue and duel here.
     */
    static final String CASUAL = "singles_50_casual";
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("ClientRequestsTest", false);
    }

    @Test
    void joinAndCancelQueueByPayload() {
        fx.team("Ann");
        send("Ann", new JoinQueuePacket(CASUAL, false));
        QueueStatusPacket status = last("Ann", QueueStatusPacket.class);
        assertTrue(status.inQueue());
        assertEquals("Casual Singles Lv. 50", status.ladderDisplayName());

        // A second join, even to another ladder, is refused with the already_in text, and the
        // first queue entry stays in place.
        send("Ann", new JoinQueuePacket("singles_100_casual", false));
        assertEquals(BattleLang.toText(fx.server, "queue.alert.already_in").getString(), last("Ann", QueueErrorPacket.class).errorMessage(),
                "a second join is refused");
        assertTrue(QueueManager.getInstance().isQueued(fx.player("Ann")));

        send("Ann", new CancelQueuePacket());
        assertFalse(last("Ann", QueueStatusPacket.class).inQueue());
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Ann")));
    }

    @Test
    void anUnknownLadderComesBackAsAQueueError() {
        join("Bo");
        send("Bo", new JoinQueuePacket("no_such_ladder", false));
        // The error text names the unknown ladder id, and no queue entry is made.
        assertTrue(last("Bo", QueueErrorPacket.class).errorMessage().contains("no_such_ladder"));
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Bo")));
    }

    @Test
    void duelInviteErrorsOfflineSelfAndBusy() {
        join("Eli", "Fay", "Gus");
        // Fay and Gus end up in a duel and Hal in the queue. These give the busy_battle and
        // busy_menu cases below.
        duel("Fay", "Gus");
        fx.team("Hal");
        send("Hal", new JoinQueuePacket(CASUAL, false));
        // Each row pairs a target name with the lang key of the refusal it should draw. The key is
        // formatted with that name.
        String[][] cases = {{"Nobody", "main.duel.error.offline"}, {"Eli", "main.duel.error.self"},
                {"Hal", "main.duel.error.busy_menu"}, {"Gus", "main.duel.error.busy_battle"}};
        for (String[] c : cases) {
            send("Eli", new SendDuelInvitePacket(c[0], CASUAL));
            assertEquals(lang(c[1], c[0]), last("Eli", DuelInviteFeedbackPayload.class).message(), c[0]);
            // A refused invite records no time under the key made of the lower-case inviter, a
            // colon and the lower-case target name.
            assertFalse(BattleManager.duelInviteTimes.containsKey("eli:" + c[0].toLowerCase()), c[0]);
        }
        assertNull(last("Hal", ReceiveDuelInvitePayload.class));
        assertNull(last("Gus", ReceiveDuelInvitePayload.class));
    }

    @Test
    void leadSelectionByPayloadStartsTheBattleBeforeTheDeadline() {
        join("Ida", "Jon");
        BattleSession session = duel("Ida", "Jon");
        // The Pokémon at party index 2 is the one expected as Ida's lead once the battle starts.
        var lead = TeamValidator.getPartyPokemon(fx.player("Ida")).get(2).getUuid();
        send("Ida", new SelectArenaLeadPacket(List.of(2)));
        // The session starts only after both sides have sent their leads.
        assertFalse(session.isStarted(), "one side's leads do not start it");
        send("Jon", new SelectArenaLeadPacket(List.of(4)));
        assertTrue(session.isStarted());
        // The session's start deadline is checked against fx.server.method_3780(), and it has not
        // passed.
        assertFalse(session.isStartExpired(fx.server.method_3780()), "started before the deadline");
        assertEquals(lead, session.getLeadUuid(fx.player("Ida")));
        // The session's battle id matches the battle Cobblemon's BattleRegistry has for Jon.
        assertEquals(session.getBattleId(), BattleRegistry.getBattleByParticipatingPlayer(fx.player("Jon")).getBattleId());
    }

    @Test
    void profileRequestCarriesThePlayersStats() {
        join("Ned", "Oli", "Pam");
        battle("Ned", "Oli");
        // Five ticks follow the win, and only then is the finished battle counted in Ned's stats.
        fx.run("win Ned", "tick 5");
        // The request uses the lower-case "ned", and the answer carries the stored name "Ned".
        send("Pam", new RequestUserProfilePacket("ned"));
        RespondUserProfilePacket profile = last("Pam", RespondUserProfilePacket.class);
        assertEquals("Ned", profile.playerName());
        assertEquals(fx.player("Ned").method_5667(), profile.playerUuid());
        assertEquals(1, profile.totalBattles());
        assertEquals(List.of(new CasualLadderSnapshot("singles", 1, 0, 1)), profile.casualLadderSnapshots());

        send("Pam", new RequestUserProfilePacket("Nobody"));
        // An unknown name gets a not-found chat line and no profile payload.
        assertEquals(lang("main.error.player_not_found"), ServerFixture.said("Pam"));
        assertNull(last("Pam", RespondUserProfilePacket.class), "no profile for an unknown name");
    }

    @Test
    void rankedConfigRequestUpdateAndResetWithAndWithoutThePermission() throws Exception {
        join("Xan", "Yas");
        // Operator level 2 gives Xan the permission that Yas lacks.
        fx.run("op Xan 2");
        // A copy is taken so the check after the refused update compares with the lists as they
        // were before it.
        List<String> ranked = List.copyOf(ServerConfig.getInstance().getActiveRankedLadders());
        send("Yas", new RequestRankedConfigPacket());
        assertEquals(ranked, last("Yas", SyncRankedConfigPacket.class).activeRankedLadders());

        send("Yas", new UpdateRankedConfigPacket(List.of("doubles_ranked"), List.of(CASUAL)));
        assertEquals(ranked, ServerConfig.getInstance().getActiveRankedLadders(), "refused without the permission");
        // A refused update sends no sync reply at all.
        assertNull(last("Yas", SyncRankedConfigPacket.class));
        send("Xan", new UpdateRankedConfigPacket(List.of("doubles_ranked"), List.of(CASUAL)));
        assertEquals(List.of("doubles_ranked"), last("Xan", SyncRankedConfigPacket.class).activeRankedLadders());
        assertEquals(List.of(CASUAL), ServerConfig.getInstance().getActiveCasualLadders());
        // An accepted update is also written to server_config.json.
        assertTrue(Files.readString(ServerFixture.configDir().resolve("server_config.json")).contains("doubles_ranked"));

        PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(fx.player("Yas"));
        PlayerStats.RankedLadderStats ladder = stats.getOrCreateRankedLadderStats("singles_ranked");
        // Gives Yas one ranked win on singles_ranked, so the resets below have something to clear.
        stats.recordRankedMatch("singles_ranked", true, Glicko2Calculator.computeRankedChange(ladder, ladder, true));
        send("Yas", new ResetRankedLadderPacket());
        assertEquals(1, stats.getRankedWins("singles_ranked"), "refused without the permission");
        send("Xan", new ResetRankedLadderPacket());
        // Xan's reset clears the ranked wins stored for Yas, so a reset is not limited to the
        // sender's own stats.
        assertEquals(0, stats.getRankedWins("singles_ranked"));
        assertNotNull(last("Xan", SyncRankedConfigPacket.class));
    }

    @Test
    void ladderTemplatesSaveLoadDeleteWithAndWithoutThePermission() {
        join("Zed", "Amy");
        fx.run("op Zed 2");
        // The template JSON carries its own id, mini_cup, so loading it registers a ladder under
        // that id.
        String json = "{\"id\":\"mini_cup\",\"displayName\":\"Mini Cup\",\"battleTypeId\":\"singles\",\"adjustLevel\":30,\"requiredTeamSize\":3}";
        send("Amy", new SaveCustomLadderTemplatePacket("mini", json));
        assertNull(last("Amy", SyncRankedConfigPacket.class), "refused without the permission");
        send("Zed", new LoadCustomLadderTemplatePacket("mini"));
        // Amy's save was refused, so there is no "mini" template yet and Zed's load adds no
        // ladder.
        assertNull(Ladder.byId("mini_cup"));

        send("Zed", new SaveCustomLadderTemplatePacket("mini", json));
        assertTrue(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));
        send("Amy", new LoadCustomLadderTemplatePacket("mini"));
        assertNull(Ladder.byId("mini_cup"), "refused without the permission");
        send("Zed", new LoadCustomLadderTemplatePacket("mini"));
        // Loading the template registers a ladder with the template's adjustLevel of 30.
        assertEquals(30, Ladder.byId("mini_cup").adjustLevel);
        // Amy's delete is refused: the fresh config request right after still lists "mini".
        send("Amy", new DeleteCustomLadderTemplatePacket("mini"));
        send("Zed", new RequestRankedConfigPacket());
        assertTrue(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));
        send("Zed", new DeleteCustomLadderTemplatePacket("mini"));
        assertFalse(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));

        // Without an id in the JSON, the ladder takes the template name lower-cased, so "MyCup"
        // becomes mycup.
        send("Zed", new SaveCustomLadderTemplatePacket("MyCup", "{\"displayName\":\"My Cup\"}"));
        send("Zed", new LoadCustomLadderTemplatePacket("MyCup"));
        assertEquals("My Cup", Ladder.byId("mycup").getDisplayName(), "no id in the JSON: the template name is the id");
    }

    private static void join(String... names) {
        for (String name : names) fx.run("join " + name);
    }

    /** Both players get parties; the first invites by payload, the second accepts by command. */
    private static BattleSession duel(String inviter, String target) {
        // The session is looked up through the inviter after the accept command; no leads have
        // been chosen yet.
        fx.team(inviter, target);
        send(inviter, new SendDuelInvitePacket(target, CASUAL));
        fx.run(target + ": /bh accept " + inviter + " " + CASUAL);
        return BattleManager.getInstance().getBattleOfPlayer(fx.player(inviter));
    }

    /** A duel whose battle has started: both sent their leads. */
    private static BattleSession battle(String inviter, String target) {
        BattleSession session = duel(inviter, target);
        // Both sides pick party index 0, which starts the battle as in the lead-selection test.
        send(inviter, new SelectArenaLeadPacket(List.of(0)));
        send(target, new SelectArenaLeadPacket(List.of(0)));
        return session;
    }

    private static void send(String name, class_8710 payload) {
        // Clearing Out first means last and said afterwards see only the answers to this payload.
        Out.clear();
        fx.send(name, payload);
    }

    private static <T> T last(String name, Class<T> type) {
        return ServerFixture.lastPayload(name, type);
    }

    private static String lang(String key, Object... args) {
        return CommandLang.formatText(fx.server, key, args).getString();
    }
}
