/*
 * Boots the shared server fixture with the standin.mods property set to carbonchat and checks how
 * chat lines are relayed to players as CarbonChatMessagePayloads. Plain chat, text typed in the
 * hub chat's tabs, and lines on an extra registered channel are each checked against the payloads
 * a player received. Every test reuses Ivy and Jon and calls ServerFixture.clear() first, so it
 * sees only the payloads its own actions produced.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import cobblemon.battlehub.network.CarbonChatMessagePayload;

import net.draycia.carbon.api.CarbonChatProvider;
import net.kyori.adventure.key.Key;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With Carbon present, chat reaches the hub chat (the Carbon chat payload). */
class CarbonChatTest {
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        // The property is set before ServerFixture.start, so it is already in place while the
        // server boots.
        System.setProperty("standin.mods", "carbonchat");
        fx = ServerFixture.start("CarbonChatTest", false);
        // Ivy and Jon join once here and stay online for every test in the class.
        fx.run("join Ivy", "join Jon");
    }

    @Test
    void aChatLineReachesTheHubChatOfItsRecipients() {
        ServerFixture.clear();
        // A plain line gives a payload flagged true, and a line starting with ! gives one flagged
        // false with the ! removed; the next test gets the same flags from the GLOBAL tab (true)
        // and the LOCAL tab (false).
        fx.run("Ivy: hello", "Jon: !psst");
        for (String player : List.of("Ivy", "Jon")) {
            // The text arrives JSON-quoted, so hello becomes "\"hello\"", and both players get
            // both lines in the order sent, the sender included.
            assertEquals(List.of(new CarbonChatMessagePayload("\"hello\"", true), new CarbonChatMessagePayload("\"psst\"", false)),
                    ServerFixture.payloads(player, CarbonChatMessagePayload.class));
        }
    }

    /** The hub chat's tabs run Carbon's channel commands: what is typed goes to the selected channel. */
    @Test
    void theHubChatTabsSelectTheChannelThatTypedTextGoesTo() {
        fx.run("client Kay", "join Kay", "Kay: /bh");
        fx.clickText("Kay", "💬 CHAT");
        // The ticks pass before clear(), so anything sent while the chat tab opened is dropped and
        // only the two typed lines are compared.
        fx.run("tick 8");
        ServerFixture.clear();
        // Clicking the input box after choosing LOCAL puts the typed text there.
        fx.clickText("Kay", "LOCAL").clickText("Kay", "Type your message here...");
        fx.run("type Kay hi LOCAL", "key Kay 257");
        fx.clickText("Kay", "GLOBAL");
        fx.run("type Kay hi GLOBAL", "key Kay 257");
        assertEquals(List.of(new CarbonChatMessagePayload("\"hi LOCAL\"", false), new CarbonChatMessagePayload("\"hi GLOBAL\"", true)),
                ServerFixture.payloads("Jon", CarbonChatMessagePayload.class));
    }

    /** Only the channels the chat config names as global and local are bridged. */
    @Test
    void onlyTheConfiguredChannelsAreBridged() throws Exception {
        // A carbon:staff channel with the prefix # is registered; under the default config its
        // lines are not bridged, so Jon gets nothing.
        CarbonChatProvider.carbonChat().channelRegistry().register(Key.key("carbon", "staff"), "#");
        ServerFixture.clear();
        fx.run("Ivy: #secret");
        assertTrue(ServerFixture.payloads("Jon", CarbonChatMessagePayload.class).isEmpty());

        Path config = ServerFixture.configDir().resolve("chatconfig.json");
        String original = Files.readString(config);
        // With Staff named as the global channel, the reload bridges #secret, flagged true, but no
        // longer bridges the plain hello.
        Files.writeString(config, "{\"globalChannelId\": \"Staff\"}");
        fx.run("/bh reload", "Ivy: #secret", "Ivy: hello");
        assertEquals(List.of(new CarbonChatMessagePayload("\"secret\"", true)), ServerFixture.payloads("Jon", CarbonChatMessagePayload.class));
        // The original file is restored and reloaded, so later tests on the shared fixture see the
        // default channels again.
        Files.writeString(config, original);
        fx.run("/bh reload");
    }
}
