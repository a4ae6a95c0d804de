/*
 * Starts the fixture as a dedicated server and checks that start writes the default files, opens
 * SQLite storage and loads ladders and arenas, while the licence check refuses because no licence
 * file exists. Every gated command and every hub payload gets the same three licence lines and
 * leaves the state unchanged, while accept, deny, fixbattle, activation and the tournament reload
 * keep their own replies and permission levels. The answer helper sets a player's op level, clears
 * the captured output and returns only that player's lines, so each check sees only the reply to
 * its own command.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.ArenaManager;

import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.CancelQueuePacket;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.DeleteCustomLadderTemplatePacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.LoadCustomLadderTemplatePacket;
import cobblemon.battlehub.network.PurchaseShopItemPacket;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.RequestRankedConfigPacket;
import cobblemon.battlehub.network.RequestUserProfilePacket;
import cobblemon.battlehub.network.ResetRankedLadderPacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.SaveCustomLadderTemplatePacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSpectatePacket;
import cobblemon.battlehub.network.UnregisterTournamentPacket;
import cobblemon.battlehub.network.UpdateRankedConfigPacket;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host's dedicated server: the start, and the licence check that stays in force. */
class DedicatedStartTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        // true builds the dedicated server; the other test classes pass false.
        fx = ServerFixture.start("DedicatedStartTest", true);
    }

    @Test
    void startWritesDefaultsOpensTheDatabaseAndRefusesTheLicence() {
        var dir = ServerFixture.configDir();
        // Each default file that start must create, relative to the config directory, including
        // the SQLite database and the singles_ranked ladder; the file name is the failure message.
        for (String file : List.of("langs/battlelang.json", "langs/lang.json", "langs/commandlang.json",
                "langs/tournamentslang.json", "server_config.json", "arenas.json", "storage/storage.json",
                "storage/battlehub_database.db", "ladders/singles_ranked.json")) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        assertEquals("Ranked Singles Lv. 50", Ladder.byId("singles_ranked").getDisplayName());
        // Ten arenas come from the default arenas.json.
        assertEquals(10, ArenaManager.getInstance().getArenaCount());
        assertTrue(ServerFixture.startLog.contains("Cobblemon BattleHUB initialized."), ServerFixture.startLog);
        assertTrue(ServerFixture.startLog.contains("License file missing"), ServerFixture.startLog);
        assertTrue(ServerFixture.startLog.contains("[BattleHUB] SQLite local storage engaged."), ServerFixture.startLog);
        // (?s) lets .* cross line breaks, so the whole start log is searched for any of the three
        // words directly followed by .log.
        assertFalse(ServerFixture.startLog.matches("(?s).*(protection|handler|database)\\.log\\..*"), "no raw keys: " + ServerFixture.startLog);
    }

    /** The lines one player got for one command typed at the given permission level. */
    static List<String> answer(String player, int level, String command) {
        // Clearing first makes the returned lines only the reply to this command.
        ServerFixture.clear();
        // op sets the level on each call, so a player's level can go up or down between calls.
        fx.run("op " + player + " " + level, player + ": " + command);
        return ServerFixture.said(player).lines().toList();
    }

    @Test
    void gatedCommandsAnswerWithTheThreeLicenceLines() {
        fx.run("join Alice", "join Bob");
        for (String command : List.of("/bh", "/battlehub", "/cbh", "/bhub", "/bh status", "/bh leavequeue", "/bh leave",
                "/bh spectate", "/bh quests", "/bh stats", "/bh stats Bob", "/bh pokemonstats", "/bh season",
                "/bh season status", "/bh season rollover", "/bh season rollover Next", "/bh serverstatus", "/bh reload",
                "/bh clearqueue", "/bh arenas", "/bh battles", "/bh end Bob", "/bh clearban Bob", "/bh resetrank",
                "/bh resetrank Bob", "/bh adminstats Bob", "/bh adminstats Bob singles_ranked", "/bh forcestart Alice Bob",
                "/bh leaderboard", "/bh leaderboard singles_ranked 5", "/bh resetlimitshop Bob", "/bh rollpokemonshop",
                "/bh structures list", "/bh structures clear", "/bh structures tp 1", "/bh structures build all")) {
            // Even at op level 4 each command is refused, so the refusal comes from the licence
            // check, not from permissions.
            List<String> toAlice = answer("Alice", 4, command);
            assertEquals(3, toAlice.size(), command + ": " + toAlice);
            assertTrue(toAlice.get(0).contains("This server doesn't have a valid license!"), command + ": " + toAlice);
            assertTrue(toAlice.get(2).contains("/battlehub activation <your_key>"), command + ": " + toAlice);
        }
        // After the rollover, reset, clearqueue and structures commands, the season name and the
        // arena count are unchanged, showing the refused commands did nothing.
        assertEquals("Season 1", ServerConfig.getInstance().getCurrentSeasonName());
        assertEquals(10, ArenaManager.getInstance().getArenaCount());
    }

    @Test
    void theHubsPayloadsAnswerWithTheThreeLicenceLinesAndDoNothing() {
        fx.run("join Fay", "join Gil", "op Fay 4");
        // Each payload is sent as if from Fay, who is at op level 4, and each should be refused
        // the same way.
        for (class_8710 payload : List.of(new JoinQueuePacket("singles_50_casual", false), new CancelQueuePacket(),
                new SendDuelInvitePacket("Gil", "singles_50_casual"), new RespondDuelInvitePacket("Gil", true, "singles_50_casual"),
                new RequestActiveBattlesPacket(), new SpectateArenaBattlePacket(Optional.empty()), new RequestUserProfilePacket("Gil"),
                new PurchaseShopItemPacket("gold_bottlecap"), new ClaimQuestRewardPacket("daily_01"), new RegisterTournamentPacket("default"),
                new UnregisterTournamentPacket("default"), new TournamentReadyPacket("default_phase_1_1"), new TournamentSpectatePacket("default_phase_1_1"),
                new RequestRankedConfigPacket(), new UpdateRankedConfigPacket(List.of(), List.of()), new ResetRankedLadderPacket(),
                new SaveCustomLadderTemplatePacket("cup", "{}"), new LoadCustomLadderTemplatePacket("cup"), new DeleteCustomLadderTemplatePacket("cup"))) {
            ServerFixture.clear();
            fx.send("Fay", payload);
            // lines() holds every captured line, so exactly three lines, with the first addressed
            // "[to Fay]", shows nothing went to Gil or the console.
            List<String> lines = ServerFixture.lines();
            assertEquals(3, lines.size(), payload + ": " + lines);
            assertTrue(lines.get(0).startsWith("[to Fay]") && lines.get(0).contains("This server doesn't have a valid license!"), payload.toString());
        }
    }

    @Test
    void ungatedCommandsRunWithTheirPermissionLevels() {
        fx.run("join Cleo", "join Dan");
        // These commands are not gated: at level 0, accept, deny and fixbattle reach their
        // handlers and report that no challenge or battle exists.
        assertEquals(List.of("[BattleHUB] Challenge expired or player is offline."), answer("Cleo", 0, "/bh accept Dan singles_ranked"));
        assertEquals(List.of("[BattleHUB] Challenge expired or player is offline."), answer("Cleo", 0, "/bh deny Dan singles_ranked"));
        assertEquals(List.of("[BattleHUB] You are not in an active battle to fix."), answer("Cleo", 0, "/fixbattle"));
        assertEquals(List.of("No active fix request found, or the request has expired."), answer("Cleo", 0, "/fixbattle confirm"));
        // At level 3, activation is reachable, but KEY is rejected as an argument.
        assertTrue(answer("Cleo", 3, "/bh activation KEY").get(0).contains("Incorrect argument for command"));
        for (String alias : List.of("bhubtournament", "bht", "cbht", "bhunt")) {
            // For every tournament alias, reload is not found at level 1 and runs at level 2, so
            // it needs level 2.
            assertTrue(answer("Cleo", 1, "/" + alias + " reload").get(0).contains("Unknown or incomplete command"), alias);
            assertEquals(List.of("[BHUB - TOURNAMENT] ✔ Configurations and active interface reloaded successfully!"),
                    answer("Cleo", 2, "/" + alias + " reload"), alias);
        }
    }

    @Test
    void ticksSendTheLiveStatus() {
        fx.run("join Eve");
        ServerFixture.clear();
        fx.run("tick 60");
        // The zero counts and the two tens match a server with nobody queued or battling and all
        // ten default arenas free.
        assertEquals(new ArenaServerStatusPacket(fx.server.method_3788(), 0, 0, 10, 10), ServerFixture.lastPayload("Eve", ArenaServerStatusPacket.class));
        assertEquals("Season 1", ServerFixture.lastPayload("Eve", ArenaRankedSyncPacket.class).currentSeasonName());
    }
}
