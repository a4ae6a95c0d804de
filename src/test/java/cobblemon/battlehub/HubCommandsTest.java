/*
 * Drives the /battlehub command tree through console lines on one integrated fixture shared by all
 * tests, each test using players of its own. run clears the captured output and returns everything
 * printed, and assertShows checks for expected fragments while failing on parse errors, permission
 * errors or licence text. Tests set up ratings, bans and queues directly through the
 * PlayerStatsManager, BattleManager, ArenaManager and QueueManager singletons. They then check
 * both the command output and those singletons. Config files that a test rewrites are restored and
 * reloaded before it ends.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.ArenaManager;
import app.tournament.BattleManager;
import app.tournament.BattleSession;
import app.tournament.Glicko2Calculator;
import app.tournament.PlayerStatsManager;
import app.tournament.QueueManager;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.ArenaSpectateStatusPacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.OpenArenaGuiPacket;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.stats.PlayerStats;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1747;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /battlehub subcommands (aliases /bh, /cbh, /bhub) and /fixbattle behind the licence check,
 * on a server the test builds as integrated; each test uses players of its own.
 */
class HubCommandsTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("HubCommandsTest", false);
    }

    /** Runs console lines and returns the text of the lines printed meanwhile. */
    static String run(String... lines) {
        // Clearing first means the returned text is only what these lines printed.
        ServerFixture.clear();
        fx.run(lines);
        return ServerFixture.text();
    }

    static void assertShows(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "missing '" + part + "' in:\n" + output);
        // The first two phrases are what an unparsable or unpermitted command prints, as
        // permissionLevelsGuardEachSubcommand relies on; licence text would mean the check refused
        // the command.
        assertFalse(output.contains("Unknown or incomplete") || output.contains("Incorrect argument") || output.contains("license"), output);
    }

    @Test
    void playerSubcommandsUnderEachAliasShowTheirOwnOutput() {
        fx.run("join Pia", "join Quin");
        // Each row holds a command Pia types followed by the fragments her reply must contain;
        // Quin is online so that /bh stats Quin names a joined player.
        String[][] table = {
                {"/battlehub status", "━━━ BattleHUB Status ━━━", "Current Season: ", "Available Arenas: 10 / 10 total", "Active Matches: 0", "Players in Queue: 0"},
                {"/bh leavequeue", "You are not in any queue."},
                {"/cbh leave", "You are not currently in an active match."},
                {"/bhub spectate", "There are no active arena battles to spectate right now."},
                {"/bh stats", "━━━ Statistics: Yours ━━━", "Rank: Poke Ball (Unranked)", "Ranked Record: 0W 0L", "Casual Record: 0W 0L"},
                {"/bh stats Quin", "━━━ Statistics: of Quin ━━━"},
                {"/bh season", "━━━ Current Season Overview ━━━", "Season Number: ", "Ranked Participants: "},
        };
        for (String[] row : table) {
            run("Pia: " + row[0]);
            // copyOfRange drops the command at index 0 and keeps only the fragments.
            assertShows(ServerFixture.said("Pia"), java.util.Arrays.copyOfRange(row, 1, row.length));
        }
        // Under each alias, the bare command sends Pia an OpenArenaGuiPacket carrying her own
        // profile.
        for (String alias : List.of("battlehub", "bh", "cbh", "bhub")) {
            run("Pia: /" + alias);
            OpenArenaGuiPacket menu = ServerFixture.lastPayload("Pia", OpenArenaGuiPacket.class);
            assertNotNull(menu, alias);
            assertEquals("Pia", menu.profile().playerName());
        }
    }

    @Test
    void adminSubcommandsShowTheirOwnOutputAndChangeState() {
        fx.run("join Ada", "join Rex");
        class_3222 rex = fx.player("Rex");
        // The later checks on this same object after clearban show it is the instance the commands
        // change.
        PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(rex);
        // One ranked win on singles_ranked; 1240 is the RP that adminstats and the leaderboard
        // report later.
        stats.recordRankedMatch("singles_ranked", true,
                new Glicko2Calculator.RankedChange(40, 1240, new Glicko2Calculator.RatingUpdate(1600, 200, 0.06)));
        // A ban lasting one hour and three consecutive quits, both cleared by clearban below.
        stats.setRankedBanExpirationMs(System.currentTimeMillis() + 3_600_000);
        stats.setConsecutiveQuits(3);

        assertShows(run("/bh serverstatus"), "━━━ [Admin] Global Status ━━━", "Arenas: 10 free  0 in use  / 10 total", "Action Timer: 30s", "Active Ranked Ladders: 3");
        assertShows(run("/bh arenas"), "Total Capacity: 10   Idle: 10   Occupied: 0");
        assertShows(run("/bh battles"), "No registered BattleHUB sessions at the moment.");
        // With Rex the only ranked player, he is #1 of 1, and 1240 RP shows as Ultra Ball.
        assertShows(run("/bh adminstats Rex"), "Analytics — Rex", "Ladder: singles_ranked", "Rank: Ultra Ball   RP/Elo: 1240", "Ranked Record: 1W 0L", "Global Placement: #1 of 1");
        // On a ladder Rex never played, he has 0 RP and an Unranked placement.
        assertShows(run("/bh adminstats Rex doubles_ranked"), "Ladder: doubles_ranked", "RP/Elo: 0", "Global Placement: Unranked");
        assertShows(run("/bh leaderboard"), "Leaderboard — Ranked Singles Lv. 50 (Top 10)", "#1 Rex | 1240 RP | 1W 0L");
        // An unknown ladder id is echoed back with the requested top size of 5, and the reply
        // reports no data instead of an error.
        assertShows(run("/bh leaderboard nope 5"), "Leaderboard — nope (Top 5)", "Insufficient data recorded for this ladder.");
        assertShows(run("/bh structures list"), "━━━ Physical Structure Locations ━━━", "Arena ID 0 | Center: X=100010 Y=100 Z=100000", "Arena ID 9 | Center: X=109010 Y=100 Z=100000");

        assertTrue(stats.isRankedBanned());
        run("/bh clearban Rex");
        // said separates recipients: the console gets the confirmation and Rex gets the notice.
        assertShows(ServerFixture.said("console"), "Ranked queue penalty for Rex successfully revoked.");
        assertShows(ServerFixture.said("Rex"), "An administrator has pardoned your penalties.");
        assertFalse(stats.isRankedBanned());
        assertEquals(0, stats.getConsecutiveQuits());

        // Pending saves are awaited before and after the reset, so the rebuild below reads what
        // the reset wrote.
        ServerFixture.awaitSaves();
        run("/bh resetrank Rex");
        assertShows(ServerFixture.said("console"), "Ranked statistics for Rex have been reset.");
        assertShows(ServerFixture.said("Rex"), "Your ranked statistics have been reset by an administrator.");
        // Restart the stats: the reset was saved.
        ServerFixture.awaitSaves();
        // Emptying the in-memory map and calling init rebuilds stats from storage; RP 0 and 0W 0L
        // then show that the reset was saved.
        PlayerStatsManager.getInstance().statsByUuid.clear();
        PlayerStatsManager.getInstance().init(fx.server);
        assertShows(run("/bh adminstats Rex"), "RP/Elo: 0", "Ranked Record: 0W 0L");
        // The map was rebuilt, so Rex's stats are fetched again before a ranked loss is recorded.
        stats = PlayerStatsManager.getInstance().getStatsFor(rex);
        stats.recordRankedMatch("singles_ranked", false,
                new Glicko2Calculator.RankedChange(-10, 10, new Glicko2Calculator.RatingUpdate(1400, 200, 0.06)));
        // resetrank without a name resets every player, so the loss just recorded is cleared too.
        assertShows(run("/bh resetrank"), "Ranked ladder statistics reset for ALL players on the server.");
        assertEquals(0, stats.getRankedLosses("singles_ranked"));

        // clearqueue takes only the ranked queue's players out, and tells them.
        fx.team("Ada", "Rex");
        fx.send("Ada", new JoinQueuePacket("singles_ranked", false));
        // Ada joins the ranked queue and Rex a casual one; clearqueue must remove and notify only
        // Ada.
        fx.send("Rex", new JoinQueuePacket("singles_50_casual", true));
        assertTrue(QueueManager.getInstance().isQueued(fx.player("Ada")));
        assertShows(run("/bh clearqueue"), "Queues cleared!");
        assertShows(ServerFixture.said("Ada"), "The matchmaking queue has been cleared by a server administrator.");
        assertFalse(QueueManager.getInstance().isQueued(fx.player("Ada")));
        assertTrue(QueueManager.getInstance().isQueued(rex));
        // Rex leaves through the command, so no queue entry outlives the test.
        fx.run("Rex: /bh leavequeue");
        assertFalse(QueueManager.getInstance().isQueued(rex));
    }

    @Test
    void permissionLevelsGuardEachSubcommand() {
        fx.run("join Lev");
        // Each row holds a command, its lowest accepted op level and an expected fragment; the
        // loop tries one level below, then the level itself.
        String[][] table = {{"/bh status", "0", "━━━ BattleHUB Status ━━━"}, {"/bh season status", "2", "[Admin] Season Management"},
                {"/bh serverstatus", "2", "━━━ [Admin] Global Status ━━━"}, {"/bh end Lev", "2", "Player Lev is not currently in a match."},
                {"/bh structures list", "4", "━━━ Physical Structure Locations ━━━"},
                {"/bh structures tp 0", "4", "Safely teleported to Arena 0"}, {"/bht reload", "2", "Configurations and active interface reloaded successfully!"}};
        for (String[] row : table) {
            int level = Integer.parseInt(row[1]);
            // A level-0 command has no lower level to try.
            if (level > 0) {
                run("op Lev " + (level - 1), "Lev: " + row[0]);
                assertTrue(ServerFixture.said("Lev").matches("(?s)(Incorrect argument for|Unknown or incomplete) command.*"), row[0] + ": " + ServerFixture.said("Lev"));
            }
            run("op Lev " + level, "Lev: " + row[0]);
            assertShows(ServerFixture.said("Lev"), row[2]);
        }
        // Lev is set back to level 0.
        fx.run("op Lev 0");
    }

    @Test
    void forcestartBattlesSpectateFixbattleAndEnd() {
        fx.team("Ann", "Ben").run("join Cid");
        class_3222 ann = fx.player("Ann");
        // Two identical players and an unknown ladder are both rejected, and no session is
        // created.
        assertShows(run("/bh forcestart Ann Ann"), "You must specify two different players.");
        assertShows(run("/bh forcestart Ann Ben nope"), "Invalid ladder specified: nope");
        assertNull(BattleManager.getInstance().getBattleOfPlayer(ann));

        // No ladder: the default quick ladder; an arena is claimed for the session.
        String forced = run("/bh forcestart Ann Ben");
        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(ann);
        // Output names the session by the first eight characters of its id.
        String shortId = session.getId().toString().substring(0, 8);
        assertShows(forced, "Match forced: Ann vs Ben [Casual Singles Lv. 50] (Session: " + shortId + ")");
        // The one claimed arena appears in all three status commands as 9 free and 1 in use.
        assertShows(run("/bh status"), "Available Arenas: 9 / 10 total", "Active Matches: 1");
        assertShows(run("/bh arenas"), "Total Capacity: 10   Idle: 9   Occupied: 1");
        assertShows(run("/bh serverstatus"), "Arenas: 9 free  1 in use  / 10 total");
        assertShows(run("/bh battles"), "1 active match(es) detected:",
                "Arena " + session.getArena().getIndex() + " | Ann vs Ben | Casual Singles Lv. 50 [" + shortId + "]");

        // In a match a command is refused (outside one it reaches everyone).
        run("Ann: /me waves");
        assertEquals("[BattleHUB] You cannot execute commands during a match.", ServerFixture.said("Ann").strip());
        // Even at op level 2, /give is refused during the match, and the refusal is the only line
        // Ann sees.
        run("op Ann 2", "Ann: /give Ann diamond");
        assertEquals("[BattleHUB] You cannot execute commands during a match.", ServerFixture.said("Ann").strip(), "a command that sends no message");
        fx.run("op Ann 0");
        // Cid is not in a match, so his /me reaches both Ann and Ben.
        assertShows(run("Cid: /me waves"), "[to Ann] * Cid waves", "[to Ben] * Cid waves");

        // Typed, /bh spectate seats the player at the first running battle.
        run("Cid: /bh spectate");
        // Spectate seats Cid at the running session's arena and sends an ArenaSpectateStatusPacket
        // with isSpectating true.
        assertShows(ServerFixture.said("Cid"), "Spectating Arena " + session.getArena().getIndex());
        assertTrue(ServerFixture.lastPayload("Cid", ArenaSpectateStatusPacket.class).isSpectating());

        // /fixbattle is not refused in a match: one asks, the other confirms.
        run("Ann: /fixbattle");
        assertShows(ServerFixture.said("Ann"), "Fix request sent!");
        assertShows(ServerFixture.said("Ben"), "Your opponent reported a bug");
        run("Ben: /fixbattle confirm");
        assertShows(ServerFixture.said("Ann"), "Match safely cancelled!");
        assertShows(ServerFixture.said("Ben"), "Match safely cancelled!");
        assertNull(BattleManager.getInstance().getBattleOfPlayer(ann));
        // Cancelling frees all ten arenas, and a second confirm finds no request.
        assertEquals(10, ArenaManager.getInstance().getFreeArenaCount());
        assertShows(run("Ben: /fixbattle confirm"), "No active fix request found");

        // /bh end ends a session (before and after the battle started) and frees its arena.
        for (int ticks : new int[] {0, 700}) {
            run("/bh forcestart Ann Ben singles_100_casual", "tick " + ticks);
            assertEquals(ticks > 0, BattleManager.getInstance().getBattleOfPlayer(ann).getBattleId() != null);
            assertShows(run("/bh end Ben"), "Match forcefully terminated for Ben.");
            assertNull(BattleManager.getInstance().getBattleOfPlayer(ann));
            assertEquals(10, ArenaManager.getInstance().getFreeArenaCount());
            assertShows(run("/bh end Ben"), "Player Ben is not currently in a match.");
        }

        // /bh leave: in a started battle the leaver forfeits it, before the start the session ends
        // at once (and the opponent is sent off); either way the opponent is told and the arena freed.
        for (int ticks : new int[] {700, 0}) {
            run("/bh forcestart Ann Ben", "tick " + ticks);
            int losses = PlayerStatsManager.getInstance().getStatsFor(ann).getQuickLosses();
            run("Ann: /bh leave");
            assertShows(ServerFixture.said("Ann"), "You have left the arena and forfeited the match.");
            // Only a started battle sends the forfeit messages and adds one quick loss to Ann.
            if (ticks > 0) {
                assertShows(ServerFixture.text(), "[to Ann] [BattleHUB] DEFEAT BY FORFEIT!", "[to Ben] [BattleHUB] VICTORY BY FORFEIT!");
                assertEquals(losses + 1, PlayerStatsManager.getInstance().getStatsFor(ann).getQuickLosses());
            }
            assertShows(ServerFixture.said("Ben"), "Your opponent fled the arena.");
            // One more tick passes before the checks that the session is gone and all arenas are
            // free.
            fx.run("tick 1");
            assertNull(BattleManager.getInstance().getBattleOfPlayer(ann));
            assertEquals(10, ArenaManager.getInstance().getFreeArenaCount());
        }
    }

    @Test
    void reloadRereadsTheFilesAndResyncsOnlinePlayers() throws Exception {
        fx.run("join Rae");
        var dir = ServerFixture.configDir();
        // A cup ladder and a one-arena arenas.json are written, and neither is loaded until the
        // reload.
        Files.writeString(dir.resolve("ladders/cup.json"), "{\"id\":\"cup\",\"displayName\":\"Cup\",\"ranked\":true}");
        // The original arenas.json is kept so it can be restored at the end.
        String arenas = Files.readString(dir.resolve("arenas.json"));
        Files.writeString(dir.resolve("arenas.json"), "{\"dimension\":\"minecraft:overworld\",\"arenas\":[{\"id\":4,\"center_x\":0,\"center_y\":64,\"center_z\":0}]}");
        assertNull(Ladder.byId("cup"));

        assertShows(run("/bh reload"), "Configurations and language caches successfully reloaded.");
        assertEquals("Cup", Ladder.byId("cup").getDisplayName());
        assertEquals(1, ArenaManager.getInstance().getArenaCount());
        SyncLangPayload lang = ServerFixture.lastPayload("Rae", SyncLangPayload.class);
        // Rae, who is online, is resent the lang, announcements and chat config payloads by the
        // reload.
        assertTrue(lang.mainLangJson().contains("command.reload.success") && lang.battleLangJson().contains("queue.lock.blocks"));
        assertNotNull(ServerFixture.lastPayload("Rae", AnnouncementsPayload.class));
        assertNotNull(ServerFixture.lastPayload("Rae", SyncChatConfigPayload.class));

        // Restoring the file, deleting cup and reloading bring back the ten default arenas for
        // later tests.
        Files.writeString(dir.resolve("arenas.json"), arenas);
        Files.delete(dir.resolve("ladders/cup.json"));
        run("/bh reload");
        assertEquals(10, ArenaManager.getInstance().getArenaCount());
    }

    @Test
    void structuresTeleportBuildAndClear() {
        fx.run("join Tia", "op Tia 4");
        class_3222 tia = fx.player("Tia");
        // Arena 3's teleport lands Tia at 103010.5 and 102.0 in class_1937.field_25179's world; id
        // 99 is not in the file, and the console cannot teleport.
        assertShows(run("Tia: /bh structures tp 3"), "Safely teleported to Arena 3 (minecraft:overworld).");
        assertEquals(103010.5, tia.method_23317());
        assertEquals(102.0, tia.method_23318());
        assertEquals(class_1937.field_25179, tia.method_37908().method_27983());
        assertShows(run("Tia: /bh structures tp 99"), "Arena ID 99 not found in the structural JSON file.");
        assertShows(run("/bh structures tp 3"), "Only in-game players can execute this command.");

        // Building id 2 reports X:102010 Y:100 Z:100000, all builds ten arenas, and the unknown id
        // 77 builds none.
        assertShows(run("/bh structures build 2"), "Schematic deployed for Arena 2 at X:102010 Y:100 Z:100000.", "1 arena(s) spawned.");
        assertShows(run("/bh structures build all"), "Schematic deployed for Arena 9", "10 arena(s) spawned.");
        assertShows(run("/bh structures build 77"), "No schematic deployments executed.");

        // The block is placed at 105010, 110, 100020, which the clear reply attributes to Arena 5;
        // afterwards it must read back as class_2246.field_10124.
        class_2338 inArena = new class_2338(105010, 110, 100020);
        var world = fx.server.getOverworld();
        world.method_8652(inArena, ((class_1747) class_1802.field_8575).method_7711().method_9564(), 3);
        assertShows(run("/bh structures clear"), "Structure for Arena 5 successfully wiped.", "All physical arena blocks have been removed");
        assertEquals(class_2246.field_10124, world.method_8320(inArena).method_26204());
    }
}
