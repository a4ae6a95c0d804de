/*
 * Drives the hub screen from the player's side through one shared ServerFixture. Each test brings
 * a player online with atHub, which opens the hub with /bh. The test then clicks labels or
 * registered hit areas and reads the rendered screen back as text. It checks that text with has,
 * alongside state held by managers such as QueueManager, BattleManager, SpectateManager and
 * QuestManager. Payloads the server sent are read back with ServerFixture.lastPayload. Player
 * names differ across tests, so queue, battle and tournament state left by one test does not reach
 * another. clickHit and challenge find their targets in the last rendered frame, so both render
 * the screen before clicking.
 */
package cobblemon.battlehub.client;

import static cobblemon.battlehub.ServerFixture.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.BattleManager;
import app.tournament.CommandLang;
import app.tournament.QueueManager;
import app.tournament.SpectateManager;

import cobblemon.battlehub.ServerFixture;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlePokemonPayload;
import cobblemon.battlehub.network.ActiveBattlesUpdatePacket;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.DuelInviteFeedbackPayload;
import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.ReceiveDuelInvitePayload;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncBracketPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;
import cobblemon.battlehub.network.TournamentErrorPacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.quest.PlayerQuestProgress;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.tournament.TournamentManager;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ClientLines;

/**
 * The hub on the client at the keyboard (client and server in one integrated stand-in): each page
 * opened from the sidebar, its buttons, the payloads they send, what the server answers and what is
 * drawn next; the chat panel and the HUD overlays.
 */
class HubScreenTest {
    /**
     * Shared by every test and set once in start, so all tests run against the same server and
     * client state.
     */
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("HubScreenTest", false);
    }

    @Test
    void hubOpensOnItsPayloadAndEverySidebarPageShowsTheSyncedData() {
        // The Play page is what /bh opens first, so one check covers the sidebar labels and the
        // Play page content together.
        String play = atHub("Ann", true);
        has(play, "ShellScreen", "PLAY", "TOURNAMENTS", "SPECTATE", "PROFILE", "RANKING", "HISTORY", "MISSIONS", "SHOP",
                "START BATTLE", "Lv 50");
        has(page("Ann", "TOURNAMENTS"), "OFFICIAL TOURNAMENTS", "Default", "OverUsed (OU)");
        has(page("Ann", "SPECTATE"), "SPECTATE BATTLES", "RANDOM");
        has(page("Ann", "PROFILE"), "Ann", "Peak Elo: 0 (Poke Ball)", "MATCHES");
        has(page("Ann", "RANKING"), "RANKED LEADERBOARD", "Top 100 - Season 1");
        has(page("Ann", "HISTORY"), "You haven't fought any battles yet.");
        // The quest's title, target and reward are read from the last SyncQuestDataPacket instead
        // of being written out, so the check follows whichever quest comes first in the dailies.
        // The progress reads "0 / target" because the player is new.
        QuestEntryPayload quest = ServerFixture.lastPayload("Ann", SyncQuestDataPacket.class).dailyQuests().get(0);
        has(page("Ann", "MISSIONS"), "DAILY QUESTS", quest.title(), "0 / " + quest.targetAmount(), quest.rewardDescription());
        has(page("Ann", "SHOP"), "BATTLEHUB SHOP", "Tinkaton Bundle", "1275$", "BUY NOW");
    }

    @Test
    void playPageJoinsAndCancelsTheQueueWhoseOverlayShowsOnlyOutsideTheHub() {
        atHub("Bea", true);
        // clickText returns the fixture, so the CASUAL tab is selected before START BATTLE is
        // pressed.
        fx.clickText("Bea", "CASUAL").clickText("Bea", "START BATTLE");
        assertTrue(QueueManager.getInstance().isQueued(fx.player("Bea")));
        String queued = fx.screen("Bea");
        has(queued, "CANCEL QUEUE", "👥 1 player(s) searching for match");
        // The queue overlay is not drawn while the hub is open; it shows only after the screen is
        // closed below.
        assertFalse(queued.contains("Searching Casual Match..."), queued);

        // After this key event the screen reads "no screen", and the HUD shows the casual queue
        // overlay instead.
        fx.run("key Bea 256");
        has(fx.screen("Bea"), "no screen", "Searching Casual Match...", "Casual Singles format.");
        // Reopening the hub while still queued shows CANCEL QUEUE in place of START BATTLE.
        fx.run("Bea: /bh");
        fx.clickText("Bea", "CANCEL QUEUE");
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Bea")));
        has(fx.screen("Bea"), "START BATTLE");
    }

    @Test
    void playPageRefusesAJoinWithTheReasonAndKeepsItsButton() {
        atHub("Cid", false);
        fx.clickText("Cid", "START BATTLE");
        // With no party at all, the page shows the reason with the party count (0/6) and keeps the
        // button.
        has(fx.screen("Cid"), "⚠ Need 6 Pokémon in party (0/6)", "START BATTLE");

        // With a party of one, the refusal text changes to the "exactly 6" message, and the player
        // is still not queued.
        fx.run("give Cid pikachu level=50");
        fx.clickText("Cid", "START BATTLE");
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Cid")));
        has(fx.screen("Cid"), "Your team must have exactly 6 Pokémon.", "START BATTLE");

        // Two presses of ">" step the format selector forward to SINGLES, shown as "1 VS 1".
        fx.clickText("Cid", ">").clickText("Cid", ">");
        has(fx.screen("Cid"), "SINGLES", "1 VS 1");
    }

    @Test
    void duelInvitesAreSentFromTheCustomTabAndAcceptedFromTheirPopup() {
        atHub("Dan", true);
        fx.run("join Eli");
        fx.clickText("Dan", "CUSTOM");
        // Without touching level or rules, the invite carries singles_50_casual, which is the
        // level-50 casual ladder id.
        challenge("Dan", "Eli");
        assertEquals(new ReceiveDuelInvitePayload("Dan", "singles_50_casual"), ServerFixture.lastPayload("Eli", ReceiveDuelInvitePayload.class));
        // The inviter's screen shows whatever feedback message the server returned, so the
        // expected text is read from the payload.
        has(fx.screen("Dan"), ServerFixture.lastPayload("Dan", DuelInviteFeedbackPayload.class).message());

        atHub("Eli", true);
        // The invite is sent again by packet after Eli has opened the hub, so the popup appears on
        // an open hub.
        fx.send("Dan", new SendDuelInvitePacket("Eli", "singles_50_casual"));
        has(fx.screen("Eli"), "CHALLENGE RECEIVED!", "Player Dan challenged you to a duel!");
        fx.clickText("Eli", "ACCEPT");
        assertTrue(BattleManager.getInstance().getBattleOfPlayer(fx.player("Eli")) != null);
        // Two ticks pass before the hub is replaced by CinematicIntroScreen.
        fx.run("tick 2");
        has(fx.screen("Eli"), "CinematicIntroScreen");
    }

    @Test
    void customDuelCarriesTheChosenLevelAndRulesAndADeclineReachesTheInviter() {
        atHub("Nia", true);
        fx.run("join Oto");
        fx.clickText("Nia", "CUSTOM").clickText("Nia", "SEND CHALLENGE");
        // Sending with the nickname field empty shows a warning and sends nothing.
        has(fx.screen("Nia"), "⚠ Enter opponent's nickname!");
        // Choosing LV. 100 and switching Mega Evolution off in the rules dialog builds the ladder
        // id checked below. That id is the base singles_100_casual plus the _nomega suffix.
        fx.clickText("Nia", "LV. 100").clickText("Nia", "⚙ RULES").clickText("Nia", "Mega Evolution").clickText("Nia", "SAVE CONFIG");
        challenge("Nia", "Oto");
        assertEquals("singles_100_casual_nomega", ServerFixture.lastPayload("Oto", ReceiveDuelInvitePayload.class).ladderId());

        // Oto invites Nia back so that Nia has a popup to decline. The chat log is then cleared,
        // so said("Oto") holds only the decline notice.
        fx.send("Oto", new SendDuelInvitePacket("Nia", "singles_50_casual"));
        ServerFixture.clear();
        fx.clickText("Nia", "DECLINE");
        assertTrue(ServerFixture.said("Oto").contains("Nia declined your duel."), ServerFixture.text());
        String after = fx.screen("Nia");
        assertFalse(after.contains("CHALLENGE RECEIVED!"), after);
        assertTrue(BattleManager.getInstance().getBattleOfPlayer(fx.player("Nia")) == null);
    }

    @Test
    void tournamentsPageRegistersUnregistersAndReadiesWithThePrepOverlayOutsideTheHub() throws Exception {
        Path file = ServerFixture.configDir().resolve("tournaments/tournament_ex.json");
        // The tournament file is rewritten on disk with both flags set to true, and the reload
        // command makes the server read it again.
        Files.writeString(file, Files.readString(file).replace("\"manualRegistrationOpen\": false", "\"manualRegistrationOpen\": true")
                .replace("\"testModeNoMinLimit\": false", "\"testModeNoMinLimit\": true"));
        fx.run("/bhubtournament reload");
        atHub("Fay", true);
        fx.clickText("Fay", "TOURNAMENTS").clickText("Fay", "REGISTER");
        // participants maps to player names, so registration is checked through containsValue.
        assertTrue(TournamentManager.getInstance().getTournament("default").participants.containsValue("Fay"));
        has(fx.screen("Fay"), "✔ YOU ARE REGISTERED", "Enrolled: 1 / 16", "#1  Fay (You)");
        // Cancelling asks for confirmation, and only YES removes the registration.
        fx.clickText("Fay", "CANCEL REGISTRATION").clickText("Fay", "YES");
        has(fx.screen("Fay"), "REGISTER", "Enrolled: 0 / 16", "No players on the list yet.");

        fx.clickText("Fay", "REGISTER");
        fx.run("join Gil", "give Gil pikachu level=50");
        fx.send("Gil", new RegisterTournamentPacket("default"));
        // roll builds the bracket from the two registered players, and prep opens the phase-1
        // match default_phase_1_1 for 5m, hence "0/2" ready.
        fx.run("/bhubtournament default roll", "/bhubtournament prep default_phase_1_1 5m");
        String prep = fx.screen("Fay");
        has(prep, "PREPARATION PHASE - PHASE 1", "I'M READY!", "Ready Players: 0/2");
        // As with the queue overlay, the HUD preparation overlay stays hidden while the hub is
        // open.
        assertFalse(prep.contains("⚙ Preparing..."), prep);
        fx.clickText("Fay", "I'M READY!");
        // Which slot Fay got depends on the roll, so her ready may appear as p1Ready or p2Ready.
        assertTrue(ServerFixture.lastPayload("Fay", SyncBracketPayload.class).multiBracketJson().contains("\"p2Ready\":true")
                || ServerFixture.lastPayload("Fay", SyncBracketPayload.class).multiBracketJson().contains("\"p1Ready\":true"));
        // Gil's party of one does not pass the tournament's ladder: his ready is refused.
        fx.send("Gil", new TournamentReadyPacket("default_phase_1_1"));
        assertEquals(CommandLang.formatLegacy("tournament.error.invalid_team"), ServerFixture.lastPayload("Gil", TournamentErrorPacket.class).mensagem());
        // Only Fay's ready counts, because Gil's was refused, so the count stays at 1/2.
        has(fx.screen("Fay"), "✔ WAITING FOR OPPONENT", "Ready Players: 1/2");
        fx.run("key Fay 256");
        has(fx.screen("Fay"), "no screen", "🏆 PREPARATION: PHASE  1", "⚔ 1/2 Ready");
    }

    @Test
    void spectatePageListsTheBattlesTheServerSendsAndWatchesOne() {
        // team gives both players parties, and startBattle puts them in a running battle for the
        // spectate list to show.
        fx.team("Hal", "Ivo").startBattle("Hal", "Ivo", "singles_50_casual");
        atHub("Joy", false);
        class_3222 joy = fx.player("Joy");
        // The game mode and block position are captured so the test can check that leaving
        // spectator mode restores them.
        class_1934 mode = joy.field_13974.method_14257();
        class_2338 at = joy.method_24515();
        String page = page("Joy", "SPECTATE");
        has(page, "Hal", "Ivo", "Casual Singles Lv. 50 - Casual", "WATCH");
        // Each battle card's WATCH area is registered with the id "SPECTATE_" followed by the
        // battle id.
        clickHit("Joy", "SPECTATE_" + BattleManager.getInstance().getBattleOfPlayer(fx.player("Hal")).getId());
        assertTrue(SpectateManager.getInstance().isSpectating(joy));
        // Watching switches the spectator to class_1934.field_9219 and closes the hub.
        assertEquals(class_1934.field_9219, joy.field_13974.method_14257());
        has(fx.screen("Joy"), "no screen");

        ServerFixture.clear();
        fx.run("Joy: /bh leave");
        assertEquals("[BattleHUB] You exited spectator mode.", ServerFixture.said("Joy"));
        assertFalse(SpectateManager.getInstance().isSpectating(joy));
        assertEquals(mode, joy.field_13974.method_14257());
        assertEquals(at, joy.method_24515());
    }

    @Test
    void spectateCardWithAPokemonThatHasNoModelStillDrawsItsButtonInPlace() {
        atHub("Pia", false);
        page("Pia", "SPECTATE");
        UUID id = UUID.randomUUID();
        // A species id for which no model is available, so the card must lay out without a Pokémon
        // model.
        ActiveBattlePokemonPayload unknown = new ActiveBattlePokemonPayload("cobblemon:missingno", 50, false, "");
        // The battle list is pushed straight to the client instead of coming from a real battle,
        // so the card holds exactly this one unknown Pokémon.
        ServerPlayNetworking.send(fx.player("Pia"), new ActiveBattlesUpdatePacket(List.of(new ActiveBattlePayload(
                id, "Casual Singles", "Qin", 0, List.of(unknown), "Rex", 0, List.of(), 1, 0, 0, false, true, false))));
        // Rendering refreshes ClientLines.lastDrawn and shell().hits for the checks below.
        fx.screen("Pia");
        class_332.Drawn watch = ClientLines.lastDrawn().stream().filter(d -> "WATCH".equals(d.text())).findFirst().orElseThrow();
        ShellScreen.Hit hit = shell().hits.stream().filter(h -> h.id().equals("SPECTATE_" + id)).findFirst().orElseThrow();
        // Drawn text is in screen pixels while hits are in hub units; clickHit multiplies hit
        // coordinates by gS, so here the label's centre is divided by gS. For example, with gS 2,
        // a centre at (400, 300) becomes (200, 150).
        float x = (watch.x() + watch.width() / 2f) / shell().gS, y = (watch.y() + watch.height() / 2f) / shell().gS;
        // The bounds are half-open: left and top edges are inside, right and bottom edges are
        // outside.
        assertTrue(x >= hit.x() && x < hit.x() + hit.w() && y >= hit.y() && y < hit.y() + hit.h(), watch + " outside " + hit);
    }

    @Test
    void profileStatBoxesStartRightOfTheAvatar() {
        atHub("Ria", false);
        page("Ria", "PROFILE");
        List<class_332.Drawn> drawn = ClientLines.lastDrawn();
        // The avatar is the first texture drawn from a path under textures/entity/player/.
        class_332.Drawn head = drawn.stream().filter(d -> d.kind().equals("texture") && d.text().contains("textures/entity/player/")).findFirst().orElseThrow();
        class_332.Drawn matches = drawn.stream().filter(d -> "MATCHES".equals(d.text())).findFirst().orElseThrow();
        // The MATCHES label must start at or past the avatar's right edge, not overlap it.
        assertTrue(matches.x() >= head.x() + head.width(), matches + " over the avatar " + head);
    }

    @Test
    void missionsPageClaimsACompletedQuestOnce() {
        atHub("Kim", false);
        // Starting from 10, the quest's 50-dollar reward should leave exactly 60.
        fx.run("money Kim 10");
        QuestManager quests = QuestManager.getInstance();
        PlayerQuestProgress progress = quests.getProgress(fx.player("Kim"));
        // daily_01 is forced to be the only daily quest, completed but not claimed. sendQuestData
        // then pushes that state, so the page draws its claim button.
        progress.setDailyQuestIds(List.of("daily_01"));
        progress.setProgress("daily_01", 1);
        progress.markCompleted("daily_01");
        quests.sendQuestData(fx.player("Kim"));
        page("Kim", "MISSIONS");

        clickHit("Kim", "quest_claim_daily_01");
        assertTrue(progress.isClaimed("daily_01"));
        assertTrue(ServerFixture.lastPayload("Kim", SyncQuestDataPacket.class).dailyQuests().get(0).claimed());
        assertTrue(ServerFixture.text().contains("[to Kim] [BattleHUB] ✔ Reward Claimed! First Step → 50 Dollars"), ServerFixture.text());
        // compareTo ignores BigDecimal scale, so a balance of 60.00 still matches 60. The balance
        // is 10 + 50.
        assertEquals(0, new BigDecimal(60).compareTo(EconomyService.instance().account(fx.player("Kim").method_5667()).join().balance()),
                "the reward's eco deposit of 50 is paid");
        fx.screen("Kim");
        // Once claimed, the quest draws no claim area, so a second click is not possible from the
        // screen.
        assertFalse(shell().hits.stream().anyMatch(h -> h.id().startsWith("quest_claim_")));
        // A second claim, or one of a quest the player doesn't have, pays nothing.
        ServerFixture.clear();
        // daily_03 is not among this player's dailies, since only daily_01 was set. Both requests
        // get the same refusal line, which gives the count of 2 below.
        fx.send("Kim", new ClaimQuestRewardPacket("daily_01"));
        fx.send("Kim", new ClaimQuestRewardPacket("daily_03"));
        assertEquals(2, ServerFixture.lines().stream().filter(l -> l.startsWith("[to Kim]") && l.contains("Quest not found or already claimed")).count());
        assertEquals(0, new BigDecimal(60).compareTo(EconomyService.instance().account(fx.player("Kim").method_5667()).join().balance()));
    }

    @Test
    void shopPageBuysAProductAndShowsTheFeedbackAndTheLimit() {
        atHub("Lea", false);
        // 10 is below the bundle's 1275$ price, so the first purchase must fail.
        fx.run("money Lea 10");
        page("Lea", "SHOP");
        fx.clickText("Lea", "BUY NOW");
        assertEquals(new ShopPurchaseFeedbackPacket(false, "Insufficient balance!"), ServerFixture.lastPayload("Lea", ShopPurchaseFeedbackPacket.class));
        has(fx.screen("Lea"), "Insufficient balance!");

        fx.run("money Lea 5000");
        // The product is clicked by its hit id. After the failed purchase, the button's label may
        // now show the feedback text.
        clickHit("Lea", "buy_item_example_bundle");
        assertTrue(ServerFixture.lastPayload("Lea", ShopPurchaseFeedbackPacket.class).success());
        // Buying the bundle once reaches its limit, so the card shows SOLD OUT and no longer
        // registers the buy area checked next.
        has(fx.screen("Lea"), "successfully!", "SOLD OUT");
        assertFalse(shell().hits.stream().anyMatch(h -> h.id().equals("buy_item_example_bundle")));
    }

    @Test
    void chatPanelShowsTheMessagesReceivedAndSendsWhatIsTyped() {
        atHub("Max", false);
        fx.run("join Ned", "Ned: hello hub");
        fx.clickText("Max", "💬 CHAT");
        // Eight ticks pass before the LOCAL tab is clicked and the received line is checked.
        fx.run("tick 8");
        fx.clickText("Max", "LOCAL");
        has(fx.screen("Max"), "<Ned> hello hub");
        // Clicking the placeholder text gives the input field focus before typing.
        fx.clickText("Max", "Type your message here...");
        // Key 257 after typing sends the line, which the server relays to Ned and the panel then
        // shows.
        fx.run("type Max hi Ned", "key Max 257");
        assertTrue(ServerFixture.text().contains("[to Ned] <Max> hi Ned"));
        has(fx.screen("Max"), "<Ned> hello hub", "<Max> hi Ned");
    }

    /** The player comes online at the keyboard, with the party of six or none, and opens the hub with /bh. */
    private static String atHub(String name, boolean team) {
        // The client must exist before join so that the joining player is the one at the keyboard.
        fx.run("client " + name, "join " + name);
        if (team) fx.team(name);
        fx.run(name + ": /bh");
        return fx.screen(name);
    }

    /**
     * Clicks a sidebar label and returns the rendered page as text.
     */
    private static String page(String name, String sidebarLabel) {
        fx.clickText(name, sidebarLabel);
        return fx.screen(name);
    }

    private static ShellScreen shell() {
        // Casts class_310.method_1551().field_1755 to ShellScreen. Callers render the hub first,
        // and any other screen object there fails the cast.
        return (ShellScreen) class_310.method_1551().field_1755;
    }

    /** Clicks the middle of a clickable area the hub registered in its last frame. */
    private static void clickHit(String name, String id) {
        // Renders first so that hits holds the areas of the current frame, not of an older one.
        fx.screen(name);
        ShellScreen shell = shell();
        ShellScreen.Hit hit = shell.hits.stream().filter(h -> h.id().equals(id)).findFirst().orElseThrow();
        // The centre of the hit is scaled by gS to screen pixels and truncated to int. For
        // example, x 100, w 40 and gS 2 give (100 + 20) * 2 = 240.
        fx.run("click " + name + " " + (int) ((hit.x() + hit.w() / 2) * shell.gS) + " " + (int) ((hit.y() + hit.h() / 2) * shell.gS));
    }

    /** On the Play page's custom tab: types the opponent's name into its field and sends the challenge. */
    private static void challenge(String name, String opponent) {
        fx.screen(name);
        // The input field has no label of its own, so it is found from the ">> Opponent Nickname"
        // text above it. The click goes 10 right and 14 down from that text, so text at (50, 80)
        // is clicked at (60, 94).
        class_332.Drawn label = ClientLines.lastDrawn().stream().filter(d -> ">> Opponent Nickname".equals(d.text())).findFirst().orElseThrow();
        fx.run("click " + name + " " + (label.x() + 10) + " " + (label.y() + 14), "type " + name + " " + opponent);
        fx.clickText(name, "SEND CHALLENGE");
    }
}
