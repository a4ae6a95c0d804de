/*
 * Drives one integrated server through console lines, client payloads and direct calls to the
 * Fabric and Architectury event invokers, then checks what the mod does in reply. It covers the
 * payloads sent on join, the cleanup on quit, the locks that hold while a player is queued or in a
 * session, and the arena zone's refusal of block changes. All tests share the server built once in
 * start, so each test uses player names of its own. The helpers read the recorded output:
 * ServerFixture.clear empties it, and actionBar and the payload lookups see only what was recorded
 * after that.
 */
package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.tournament.ArenaManager;
import app.tournament.BattleManager;
import app.tournament.QueueManager;
import app.tournament.SpectateManager;

import cobblemon.battlehub.network.AnnouncementsPayload;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.TournamentSyncStatePacket;

import com.cobblemon.mod.common.battles.BattleRegistry;

import dev.architectury.event.events.common.InteractionEvent;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Out;

/** Join and quit, the interaction locks and the arena protection, on an integrated server the test builds. */
class JoinQuitAndLocksTest {
    /**
     * A block position inside the arena zone: breaking it is refused to non-operators, and so is
     * using it while a block item is held.
     */
    static final class_2338 IN_ARENA = new class_2338(100010, 100, 100030);
    /**
     * A position far from the arena zone, where using and breaking blocks go through unless a
     * queue or session lock applies.
     */
    static final class_2338 OUTSIDE = new class_2338(0, 64, 0);
    static ServerFixture fx;

    @BeforeAll
    static void start() {
        // dedicated is false, so the server is integrated; this one instance serves every test in
        // the class.
        fx = ServerFixture.start("JoinQuitAndLocksTest", false);
    }

    /**
     * Brings the player online with the six-Pokémon party that the ladders accept, then looks the
     * player up by name.
     */
    static class_3222 joinWithTeam(String name) {
        return fx.team(name).player(name);
    }

    /** The last action-bar text the player got since the last clear. */
    static String actionBar(String name) {
        // Each matching action-bar line overwrites the last, so the newest wins; null when the
        // player got none, which the operator check relies on.
        String last = null;
        for (Out.Line line : Out.entries()) {
            if (line.kind().equals("actionbar") && name.equals(line.who())) last = line.text();
        }
        return last;
    }

    static class_1269 useBlock(class_3222 player, class_2338 pos) {
        // Uses the default hand; the three-argument form exists so the off-hand case can pass the
        // other hand.
        return useBlock(player, pos, class_1268.field_5808);
    }

    static class_1269 useBlock(class_3222 player, class_2338 pos, class_1268 hand) {
        // Fires the Fabric use-block event with a hit result aimed at pos and returns the result
        // the registered handlers settle on.
        return UseBlockCallback.EVENT.invoker().interact(player, player.method_37908(), hand,
                new class_3965(class_243.field_1353, class_2350.field_11036, pos, false));
    }

    static boolean breakBlock(class_3222 player, class_2338 pos) {
        // Clears recorded output first, so actionBar afterwards reports only this attempt's
        // message.
        ServerFixture.clear();
        // Passes null for the block state and block entity; the boolean is false when a handler
        // refuses the break.
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.method_37908(), player, pos, null, null);
    }

    @Test
    void joiningPlayerGetsLanguageChatShopAnnouncementsAndTournamentState() {
        ServerFixture.clear();
        // A bare join without the party: the payloads checked below are the ones this join sends
        // to Jo.
        fx.run("join Jo");
        SyncLangPayload lang = ServerFixture.lastPayload("Jo", SyncLangPayload.class);
        // Each language bundle is checked by one key it must contain rather than compared whole.
        assertTrue(lang.guiLangJson().contains("gui.play.tab.ranked"));
        assertTrue(lang.tournamentLangJson().contains("tournament.command.reload_success"));
        assertTrue(lang.mainLangJson().contains("command.status.header"));
        assertTrue(lang.battleLangJson().contains("queue.lock.blocks"));
        assertEquals("dark", lang.guiTheme());
        assertTrue(ServerFixture.lastPayload("Jo", SyncChatConfigPayload.class).configJson().contains("\"globalChannelId\""));
        assertTrue(ServerFixture.lastPayload("Jo", SyncShopProductsPacket.class).shopJson().contains("\"price\""));
        AnnouncementsPayload news = ServerFixture.lastPayload("Jo", AnnouncementsPayload.class);
        assertTrue(news.jsonMensagens().contains("Season 1 has started!"), news.jsonMensagens());
        assertTrue(ServerFixture.lastPayload("Jo", TournamentSyncStatePacket.class).multiTournamentJson().contains("\"tournaments\""));
        // The first timer payload of the join is compared as a record value, carrying 0 and -1.
        assertEquals(new SyncBattleTimerPacket(0, -1), ServerFixture.payloads("Jo", SyncBattleTimerPacket.class).get(0));
    }

    @Test
    void quittingPlayerLeavesTheQueueSpectatingAndTheSession() {
        class_3222 queued = joinWithTeam("Quo");
        // Queues by the same payload the client's button sends.
        fx.send("Quo", new JoinQueuePacket("singles_50_casual", false));
        assertTrue(QueueManager.getInstance().isQueued(queued));
        fx.run("quit Quo");
        assertFalse(QueueManager.getInstance().isQueued(queued));
        // The size check shows that no entry for the player was left behind.
        assertEquals(0, QueueManager.getInstance().getQueueSize());

        joinWithTeam("Pa");
        joinWithTeam("Pb");
        // Spy joins after the forced match of Pa and Pb exists, so /bh spectate has a battle to
        // watch.
        fx.run("join Spy", "/bh forcestart Pa Pb");
        class_3222 spy = fx.player("Spy");
        // Read before spectating so the check after quitting can confirm the mode was restored.
        class_1934 mode = spy.field_13974.method_14257();
        fx.run("Spy: /bh spectate");
        assertTrue(SpectateManager.getInstance().isSpectating(spy));
        fx.run("quit Spy");
        assertFalse(SpectateManager.getInstance().isSpectating(spy));
        assertEquals(mode, spy.field_13974.method_14257());

        // A started battle: the Cobblemon battle is closed, the session ends, the arena is free and
        // the opponent is sent off with the match-ended title.
        class_3222 pb = fx.player("Pb");
        // Runs 700 ticks so the forced match reaches a Cobblemon battle, which the next assertion
        // confirms is registered for Pb.
        fx.run("tick 700");
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(pb));
        // Clears so the kick line checked below must come from Pa's quit.
        ServerFixture.clear();
        fx.run("quit Pa");
        assertNull(BattleManager.getInstance().getBattleOfPlayer(pb));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(pb));
        // Expects ten free arenas once the session's arena is released.
        assertEquals(10, ArenaManager.getInstance().getFreeArenaCount());
        assertTrue(ServerFixture.text().contains("[kick Pb] Match Ended"), ServerFixture.text());
    }

    @Test
    void queuedPlayersBlockEntityAndCommandUseIsRefused() {
        class_3222 player = joinWithTeam("Lou");
        class_3222 other = joinWithTeam("Mo");
        // The baseline result with no lock; getting the same value after leaving the queue shows
        // the lock was lifted.
        assertEquals(class_1269.field_5811, useBlock(player, OUTSIDE));

        fx.send("Lou", new JoinQueuePacket("singles_50_casual", false));
        // Clears so each action-bar check below sees the refusal just made.
        ServerFixture.clear();
        // Once queued, the same call gets a different result plus an action-bar message.
        assertEquals(class_1269.field_5814, useBlock(player, OUTSIDE));
        assertEquals("You cannot interact with blocks while in queue!", actionBar("Lou"));
        assertEquals(class_1269.field_5814, UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(),
                class_1268.field_5808, other, new class_3966(other)));
        assertEquals("You cannot interact with entities while in queue!", actionBar("Lou"));
        fx.run("Lou: /me waves");
        assertEquals("You cannot use commands while in queue!", actionBar("Lou"));
        // /fixbattle prints nothing itself, so after this clear any action-bar text must come from
        // the queue lock.
        ServerFixture.clear();
        fx.run("Lou: /fixbattle");
        assertEquals("You cannot use commands while in queue!", actionBar("Lou"), "a command that sends no message");
        fx.run("Lou: /bh leavequeue");
        assertFalse(QueueManager.getInstance().isQueued(player));
        assertEquals(class_1269.field_5811, useBlock(player, OUTSIDE));

        // In an arena session the item, block, attack and drop locks hold.
        fx.run("/bh forcestart Lou Mo");
        // Forcing the match put Lou in a session, so the Architectury right-click event reports
        // false; ending the session turns that off.
        assertTrue(InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, class_1268.field_5808, OUTSIDE, class_2350.field_11036).isFalse());
        fx.run("/bh end Lou");
        assertFalse(InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, class_1268.field_5808, OUTSIDE, class_2350.field_11036).isFalse());
    }

    @Test
    void arenaZoneRefusesBreakingAndPlacingToNonOps() {
        class_3222 player = joinWithTeam("Bo");
        assertFalse(breakBlock(player, IN_ARENA));
        assertEquals("§c§l[BattleHUB]§c Structural modification (Block Break) is disabled inside the Arena.", actionBar("Bo"));
        assertTrue(breakBlock(player, OUTSIDE));
        // A break at x = 100010 + 61 = 100071, z = 100000 is allowed, so the zone does not reach
        // that far from IN_ARENA.
        assertTrue(breakBlock(player, new class_2338(100010 + 61, 100, 100000)));

        ServerFixture.clear();
        // With nothing held, using a block inside the zone gets the unlocked result and sends no
        // message.
        assertEquals(class_1269.field_5811, useBlock(player, IN_ARENA));
        // Equips a block item in the slot for the default hand, so the same use counts as a
        // placement and is refused.
        player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8575));
        assertEquals(class_1269.field_5814, useBlock(player, IN_ARENA));
        assertEquals("§c§l[BattleHUB]§c Structural modification (Block Place) is disabled inside the Arena.", actionBar("Bo"));
        // Empties that slot and moves the item to the other slot, so only the off-hand use below
        // holds a block.
        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        player.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8575));
        assertEquals(class_1269.field_5814, useBlock(player, IN_ARENA, class_1268.field_5810), "a block in the off hand");
        // A block goes back in the first slot so the operator checks run with a block in hand.
        player.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8575));

        // Operator level 2 lifts both the break and the place refusal.
        fx.run("op Bo 2");
        assertTrue(breakBlock(player, IN_ARENA));
        assertEquals(class_1269.field_5811, useBlock(player, IN_ARENA));
        // breakBlock cleared the output just above, so null means neither attempt sent a message.
        assertNull(actionBar("Bo"));
    }
}
