/*
 * Checks, on a server started without Carbon, what the hub sends each player: the chat config as
 * SyncChatConfigPayload JSON, no CarbonChatMessagePayload at all, and the announcements read from
 * announcements.json as an AnnouncementsPayload. Tests rewrite chatconfig.json and
 * announcements.json and run /bh reload, then check both the players already online and those who
 * join afterwards. The rewritten files are not restored.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.CarbonChatMessagePayload;
import cobblemon.battlehub.network.SyncChatConfigPayload;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The chat config and the announcements each player is sent, on a server without Carbon. */
class ChatAndAnnouncementsTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        fx = ServerFixture.start("ChatAndAnnouncementsTest", false);
    }

    @Test
    void chatConfigReachesEachPlayerOnJoinAndOnReload() throws Exception {
        fx.run("join Amy");
        // The default tabGlobalName is GLOBAL. After the rewrite and reload, Amy, who is already
        // online, gets WORLD, and Ben, who joins later, gets WORLD as well.
        assertEquals("GLOBAL", tabGlobalName("Amy"));
        Files.writeString(ServerFixture.configDir().resolve("chatconfig.json"), "{\"globalChannelId\": \"global\", \"tabGlobalName\": \"WORLD\"}");
        fx.run("/bh reload");
        assertEquals("WORLD", tabGlobalName("Amy"));
        fx.run("join Ben");
        assertEquals("WORLD", tabGlobalName("Ben"));
    }

    @Test
    void withoutCarbonTheBridgeSaysSoAndSendsNoHubChat() {
        // The start log is passed as the failure message, so a failed check prints everything the
        // server logged while starting.
        assertTrue(ServerFixture.startLog.contains("Carbon Chat not found. Ignoring chat bridge."), ServerFixture.startLog);
        fx.run("join Cy", "Cy: hello");
        assertTrue(ServerFixture.payloads("Cy", CarbonChatMessagePayload.class).isEmpty());
    }

    @Test
    void announcementsAreReadAtStartAndOnReloadAndReachEachPlayerOnJoin() throws Exception {
        fx.run("join Dot");
        AnnouncementsPayload first = ServerFixture.lastPayload("Dot", AnnouncementsPayload.class);
        // The default file has version 1, and its message list contains "Season 1 has started!".
        assertEquals(1, first.versao());
        assertTrue(first.jsonMensagens().contains("Season 1 has started!"), first.jsonMensagens());

        Files.writeString(ServerFixture.configDir().resolve("announcements.json"), "{\"version\": 2, \"mensagens\": [\"<red>Maintenance at 18:00</red>\"]}");
        fx.run("/bh reload");
        // After reload, jsonMensagens holds the mensagens array as JSON text, and it is resent to
        // Dot, who is already online.
        assertEquals(new AnnouncementsPayload(2, "[\"<red>Maintenance at 18:00</red>\"]"), ServerFixture.lastPayload("Dot", AnnouncementsPayload.class));
        fx.run("join Eva");
        assertEquals(2, ServerFixture.lastPayload("Eva", AnnouncementsPayload.class).versao());
    }

    /**
     * Takes the JSON from the last SyncChatConfigPayload the player received and reads its
     * tabGlobalName string.
     */
    private static String tabGlobalName(String player) {
        String json = ServerFixture.lastPayload(player, SyncChatConfigPayload.class).configJson();
        return JsonParser.parseString(json).getAsJsonObject().get("tabGlobalName").getAsString();
    }
}
