package cobblemon.battlehub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import app.tournament.BattleLang;
import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.CommandLang;
import app.tournament.Glicko2Calculator;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;
import app.tournament.SpectateManager;
import app.tournament.TeamValidator;
import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.quest.PlayerQuestProgress;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.PlayerStats;
import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentMatch;

import com.cobblemon.mod.common.battles.BattleRegistry;

import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_1934;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Out;

/**
 * The hub's client payloads, sent through the stand-in network as the client sends them, behind the
 * licence (a server the test builds as integrated), and the answers that come back.
 */
class ClientRequestsTest {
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
        assertTrue(last("Bo", QueueErrorPacket.class).errorMessage().contains("no_such_ladder"));
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Bo")));
    }

    @Test
    void duelInviteByPayloadThenAcceptStartsTheBattle() {
        join("Cid", "Dee");
        send("Cid", new SendDuelInvitePacket("Dee", CASUAL));
        assertEquals(new ReceiveDuelInvitePayload("Cid", CASUAL), last("Dee", ReceiveDuelInvitePayload.class));
        assertEquals(lang("main.duel.notice.sent", "Dee"), last("Cid", DuelInviteFeedbackPayload.class).message());

        fx.run("Dee: /bh accept Cid " + CASUAL);
        assertEquals("Dee", last("Cid", ArenaBattleTransitionPacket.class).oppName());
        assertEquals("Cid", last("Dee", ArenaBattleTransitionPacket.class).oppName());
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(fx.player("Cid"));
        assertNotNull(session);
        assertEquals(session, BattleManager.getInstance().getBattleOfPlayer(fx.player("Dee")));
        assertEquals(CASUAL, session.getLadder().getId());
    }

    @Test
    void duelInviteErrorsOfflineSelfAndBusy() {
        join("Eli", "Fay", "Gus");
        duel("Fay", "Gus");
        fx.team("Hal");
        send("Hal", new JoinQueuePacket(CASUAL, false));
        String[][] cases = {{"Nobody", "main.duel.error.offline"}, {"Eli", "main.duel.error.self"},
                {"Hal", "main.duel.error.busy_menu"}, {"Gus", "main.duel.error.busy_battle"}};
        for (String[] c : cases) {
            send("Eli", new SendDuelInvitePacket(c[0], CASUAL));
            assertEquals(lang(c[1], c[0]), last("Eli", DuelInviteFeedbackPayload.class).message(), c[0]);
            assertFalse(BattleManager.lastUsedByKey.containsKey("eli:" + c[0].toLowerCase()), c[0]);
        }
        assertNull(last("Hal", ReceiveDuelInvitePayload.class));
        assertNull(last("Gus", ReceiveDuelInvitePayload.class));
    }

    @Test
    void leadSelectionByPayloadStartsTheBattleBeforeTheDeadline() {
        join("Ida", "Jon");
        BattleSession session = duel("Ida", "Jon");
        var lead = TeamValidator.getPartyPokemon(fx.player("Ida")).get(2).getUuid();
        send("Ida", new SelectArenaLeadPacket(List.of(2)));
        assertFalse(session.isStarted(), "one side's leads do not start it");
        send("Jon", new SelectArenaLeadPacket(List.of(4)));
        assertTrue(session.isStarted());
        assertFalse(session.isStartExpired(fx.server.method_3780()), "started before the deadline");
        assertEquals(lead, session.getLeadUuid(fx.player("Ida")));
        assertEquals(session.getBattleId(), BattleRegistry.getBattleByParticipatingPlayer(fx.player("Jon")).getBattleId());
    }

    @Test
    void spectateFromTheActiveBattlesList() {
        join("Kai", "Lou", "Max");
        BattleSession session = battle("Kai", "Lou");
        send("Max", new RequestActiveBattlesPacket());
        ActiveBattlePayload listed = last("Max", ActiveBattlesUpdatePacket.class).activeBattlesList().stream()
                .filter(b -> b.player1Name().equals("Kai")).findFirst().orElseThrow();
        assertEquals(session.getId(), listed.sessionId());
        assertEquals("Lou", listed.player2Name());
        assertEquals(6, listed.player1Team().size());

        send("Max", new SpectateArenaBattlePacket(Optional.of(listed.sessionId())));
        assertTrue(SpectateManager.getInstance().isSpectating(fx.player("Max")));
        assertEquals(class_1934.field_9219, fx.player("Max").field_13974.method_14257());
        assertEquals(session.getArena().getDimension(), fx.player("Max").method_37908().method_27983());
        assertTrue(last("Max", ArenaSpectateStatusPacket.class).isSpectating());

        send("Max", new RequestActiveBattlesPacket());
        ActiveBattlePayload watched = last("Max", ActiveBattlesUpdatePacket.class).activeBattlesList().stream()
                .filter(b -> b.sessionId().equals(session.getId())).findFirst().orElseThrow();
        assertEquals(1, watched.viewers());
        assertTrue(watched.battleStartTimeMs() > 0);
        assertFalse(watched.isTournament());
    }

    @Test
    void profileRequestCarriesThePlayersStats() {
        join("Ned", "Oli", "Pam");
        battle("Ned", "Oli");
        fx.run("win Ned", "tick 5");
        send("Pam", new RequestUserProfilePacket("ned"));
        RespondUserProfilePacket profile = last("Pam", RespondUserProfilePacket.class);
        assertEquals("Ned", profile.playerName());
        assertEquals(fx.player("Ned").method_5667(), profile.playerUuid());
        assertEquals(1, profile.totalBattles());
        assertEquals(List.of(new CasualLadderSnapshot("singles", 1, 0, 1)), profile.casualLadderSnapshots());

        send("Pam", new RequestUserProfilePacket("Nobody"));
        assertEquals(lang("main.error.player_not_found"), ServerFixture.said("Pam"));
        assertNull(last("Pam", RespondUserProfilePacket.class), "no profile for an unknown name");
    }

    @Test
    void questClaimReachesTheQuestManagerAndAnswers() {
        join("Quin");
        PlayerQuestProgress progress = QuestManager.getInstance().getProgress(fx.player("Quin"));
        String questId = progress.getDailyQuestIds().get(0);
        progress.setProgress(questId, 1000);
        progress.markCompleted(questId);
        send("Quin", new ClaimQuestRewardPacket(questId));
        QuestEntryPayload entry = last("Quin", SyncQuestDataPacket.class).dailyQuests().stream()
                .filter(q -> q.questId().equals(questId)).findFirst().orElseThrow();
        assertTrue(entry.claimed());
        assertTrue(progress.isClaimed(questId));
    }

    @Test
    void shopPurchaseReachesTheShopAndAnswers() {
        join("Rae", "Sam");
        fx.run("money Rae 1000");
        send("Rae", new PurchaseShopItemPacket("gold_bottlecap"));
        assertTrue(last("Rae", ShopPurchaseFeedbackPacket.class).success());
        var eco = EconomyService.instance();
        assertEquals(new BigDecimal("750.0"), eco.account(eco.currencies().primary(), fx.player("Rae").method_5667()).join().balance());
        send("Sam", new PurchaseShopItemPacket("gold_bottlecap"));
        assertFalse(last("Sam", ShopPurchaseFeedbackPacket.class).success());
    }

    @Test
    void tournamentRegisterUnregisterAndReadyReachTheManagerAndAnswer() {
        fx.team("Tia", "Uma", "Vic").run("join Wes");
        fx.run("/bhubtournament default cancel");
        for (String p : List.of("Tia", "Uma", "Vic", "Wes")) send(p, new RegisterTournamentPacket("default"));
        assertTrue(last("Tia", TournamentSyncStatePacket.class).multiTournamentJson().contains("\"count\":4"));
        send("Vic", new UnregisterTournamentPacket("default"));
        String state = last("Tia", TournamentSyncStatePacket.class).multiTournamentJson();
        assertTrue(state.contains("\"count\":3") && !state.contains("Vic"), state);

        send("Vic", new RegisterTournamentPacket("default"));
        fx.run("/bhubtournament default roll");
        var matches = TournamentManager.getInstance().getTournament("default").currentMatches;
        for (TournamentMatch m : matches) fx.run("/bhubtournament prep " + m.blockId + " 5m");
        TournamentMatch tias = matches.stream().filter(m -> "Tia".equals(m.p1Name) || "Tia".equals(m.p2Name)).findFirst().orElseThrow();
        TournamentMatch wess = matches.stream().filter(m -> "Wes".equals(m.p1Name) || "Wes".equals(m.p2Name)).findFirst().orElseThrow();
        Out.clear();
        send("Tia", new TournamentReadyPacket(tias.blockId));
        assertTrue("Tia".equals(tias.p1Name) ? tias.p1Ready : tias.p2Ready);
        assertTrue(last("Tia", SyncBracketPayload.class).multiBracketJson().contains("Ready\":true"));
        send("Wes", new TournamentReadyPacket(wess.blockId));
        assertEquals(CommandLang.formatLegacy("tournament.error.invalid_team"), last("Wes", TournamentErrorPacket.class).mensagem());
    }

    @Test
    void rankedConfigRequestUpdateAndResetWithAndWithoutThePermission() throws Exception {
        join("Xan", "Yas");
        fx.run("op Xan 2");
        List<String> ranked = List.copyOf(ServerConfig.getInstance().getActiveRankedLadders());
        send("Yas", new RequestRankedConfigPacket());
        assertEquals(ranked, last("Yas", SyncRankedConfigPacket.class).activeRankedLadders());

        send("Yas", new UpdateRankedConfigPacket(List.of("doubles_ranked"), List.of(CASUAL)));
        assertEquals(ranked, ServerConfig.getInstance().getActiveRankedLadders(), "refused without the permission");
        assertNull(last("Yas", SyncRankedConfigPacket.class));
        send("Xan", new UpdateRankedConfigPacket(List.of("doubles_ranked"), List.of(CASUAL)));
        assertEquals(List.of("doubles_ranked"), last("Xan", SyncRankedConfigPacket.class).activeRankedLadders());
        assertEquals(List.of(CASUAL), ServerConfig.getInstance().getActiveCasualLadders());
        assertTrue(Files.readString(ServerFixture.configDir().resolve("server_config.json")).contains("doubles_ranked"));

        PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(fx.player("Yas"));
        PlayerStats.RankedLadderStats ladder = stats.getOrCreateRankedLadderStats("singles_ranked");
        stats.recordRankedMatch("singles_ranked", true, Glicko2Calculator.computeRankedChange(ladder, ladder, true));
        send("Yas", new ResetRankedLadderPacket());
        assertEquals(1, stats.getRankedWins("singles_ranked"), "refused without the permission");
        send("Xan", new ResetRankedLadderPacket());
        assertEquals(0, stats.getRankedWins("singles_ranked"));
        assertNotNull(last("Xan", SyncRankedConfigPacket.class));
    }

    @Test
    void ladderTemplatesSaveLoadDeleteWithAndWithoutThePermission() {
        join("Zed", "Amy");
        fx.run("op Zed 2");
        String json = "{\"id\":\"mini_cup\",\"displayName\":\"Mini Cup\",\"battleTypeId\":\"singles\",\"adjustLevel\":30,\"requiredTeamSize\":3}";
        send("Amy", new SaveCustomLadderTemplatePacket("mini", json));
        assertNull(last("Amy", SyncRankedConfigPacket.class), "refused without the permission");
        send("Zed", new LoadCustomLadderTemplatePacket("mini"));
        assertNull(Ladder.byId("mini_cup"));

        send("Zed", new SaveCustomLadderTemplatePacket("mini", json));
        assertTrue(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));
        send("Amy", new LoadCustomLadderTemplatePacket("mini"));
        assertNull(Ladder.byId("mini_cup"), "refused without the permission");
        send("Zed", new LoadCustomLadderTemplatePacket("mini"));
        assertEquals(30, Ladder.byId("mini_cup").adjustLevel);
        send("Amy", new DeleteCustomLadderTemplatePacket("mini"));
        send("Zed", new RequestRankedConfigPacket());
        assertTrue(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));
        send("Zed", new DeleteCustomLadderTemplatePacket("mini"));
        assertFalse(last("Zed", SyncRankedConfigPacket.class).customTemplates().contains("mini"));

        send("Zed", new SaveCustomLadderTemplatePacket("MyCup", "{\"displayName\":\"My Cup\"}"));
        send("Zed", new LoadCustomLadderTemplatePacket("MyCup"));
        assertEquals("My Cup", Ladder.byId("mycup").getDisplayName(), "no id in the JSON: the template name is the id");
    }

    private static void join(String... names) {
        for (String name : names) fx.run("join " + name);
    }

    /** Both players get parties; the first invites by payload, the second accepts by command. */
    private static BattleSession duel(String inviter, String target) {
        fx.team(inviter, target);
        send(inviter, new SendDuelInvitePacket(target, CASUAL));
        fx.run(target + ": /bh accept " + inviter + " " + CASUAL);
        return BattleManager.getInstance().getBattleOfPlayer(fx.player(inviter));
    }

    /** A duel whose battle has started: both sent their leads. */
    private static BattleSession battle(String inviter, String target) {
        BattleSession session = duel(inviter, target);
        send(inviter, new SelectArenaLeadPacket(List.of(0)));
        send(target, new SelectArenaLeadPacket(List.of(0)));
        return session;
    }

    private static void send(String name, class_8710 payload) {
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
