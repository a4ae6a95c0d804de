/*
 * Stand-in host: the game client, driven by console lines. One player, named by "client NAME", is
 * the one at the keyboard: the "client" entrypoints of fabric.mod.json run (once per process), and
 * while that player is online the client is connected as it: payloads sent to it reach the client
 * receivers (ClientPlayNetworking), the client's payloads, commands and chat go to the server as it,
 * and its party and battle are mirrored into CobblemonClient. "screen NAME" draws the HUD and then the
 * current screen once into a fresh stand-in DrawContext and prints the text drawn, top to bottom;
 * "click NAME X Y", "type NAME TEXT" and "key NAME KEYCODE" are input on the current screen (scaled
 * pixels, GLFW key codes); tick(n) runs client ticks. Each step runs the client's queued tasks before
 * and after it, and draws a frame (thrown away) after it; what the client receives between steps is
 * handled once the server's current work is done (a task queued on the server), as the next client
 * frame would.
 */
package standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_8710;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientLines {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    private static final class_9779 TICK_COUNTER = new class_9779() {};

    private static boolean entrypointsRun;
    private static String keyboardName;
    private static int mouseX = -1;
    private static int mouseY = -1;
    private static int depth;
    private static boolean settleQueued;
    private static List<class_332.Drawn> lastDrawn = List.of();

    private ClientLines() {}

    /** "client NAME": the player is the one at the keyboard (see the class comment). */
    public static synchronized void client(MinecraftServer server, class_3222 player) {
        client(server, player.method_7334().getName());
    }

    /** "client NAME" for a name: the client connects as that player now if online, else when it joins. */
    public static synchronized void client(MinecraftServer server, String name) {
        if (!entrypointsRun) {
            entrypointsRun = true;
            for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
        }
        Wire.clientSink = ClientLines::deliver;
        if (!name.equalsIgnoreCase(keyboardName)) {
            keyboardName = name;
            class_310.method_1551().disconnect();
        }
        class_3222 player = server.method_3760().method_14566(name);
        if (player != null && !connectedAs(player)) connect(server, player);
        Out.add("host", null, name + " is at the keyboard" + (player == null ? " (not online yet)" : ""), null);
        step(() -> {});
    }

    /**
     * "screen NAME": draws the HUD, then the current screen, once into a fresh DrawContext at the last
     * mouse position; prints (kind "screen") the screen's class and size, then each visible text drawn,
     * top to bottom, as "x,y text" (a text drawn twice at the same place, as a shadow, once). Returns
     * everything drawn (also kept: lastDrawn()).
     */
    public static synchronized List<class_332.Drawn> screen(MinecraftServer server, class_3222 player) {
        if (!atKeyboard(player)) return List.of();
        class_310 client = class_310.method_1551();
        class_332 context = new class_332();
        class_437[] drawnScreen = new class_437[1];
        step(() -> drawnScreen[0] = draw(context), false);
        lastDrawn = context.getDrawn();
        String name = player.method_7334().getName();
        class_437 screen = drawnScreen[0];
        Out.add("screen", name, (screen == null ? "no screen" : screen.getClass().getSimpleName()) + " "
                + client.method_22683().method_4486() + "x" + client.method_22683().method_4502(), screen);
        List<class_332.Drawn> texts = new ArrayList<>();
        for (class_332.Drawn drawn : lastDrawn) {
            if (drawn.visible() && drawn.text() != null && !drawn.text().isBlank()
                    && (drawn.kind().equals("text") || drawn.kind().equals("tooltip"))) {
                texts.add(drawn);
            }
        }
        texts.sort(Comparator.comparingInt(class_332.Drawn::y).thenComparingInt(class_332.Drawn::x));
        String previous = null;
        for (class_332.Drawn drawn : texts) {
            String line = drawn.x() + "," + drawn.y() + " " + drawn.text();
            if (!line.equals(previous)) Out.add("screen", name, line, drawn);
            previous = line;
        }
        return lastDrawn;
    }

    /** What the last "screen" drew, in drawing order. */
    public static synchronized List<class_332.Drawn> lastDrawn() {
        return lastDrawn;
    }

    /** "click NAME X Y": a left click (press, then release) at scaled pixel x, y; the mouse stays there. */
    public static synchronized void click(MinecraftServer server, class_3222 player, int x, int y) {
        if (!atKeyboard(player)) return;
        class_310 client = class_310.method_1551();
        step(() -> {
            mouseX = x;
            mouseY = y;
            if (client.field_1755 == null) {
                Out.add("host", null, "no screen is open", null);
                return;
            }
            // Release goes only to a screen still open after the press.
            client.field_1755.method_25402(x, y, 0);
            if (client.field_1755 != null) client.field_1755.method_25406(x, y, 0);
        });
    }

    /** "type NAME TEXT": each character typed on the current screen (charTyped). */
    public static synchronized void type(MinecraftServer server, class_3222 player, String text) {
        if (!atKeyboard(player)) return;
        class_310 client = class_310.method_1551();
        step(() -> {
            for (char c : text.toCharArray()) {
                // Modifiers are always 0 here, where the game passes the ones held.
                if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
            }
        });
    }

    /** "key NAME KEYCODE": a key pressed on the current screen (keyPressed; GLFW codes, 256 escape, 257 enter). */
    public static synchronized void key(MinecraftServer server, class_3222 player, int keyCode) {
        if (!atKeyboard(player)) return;
        class_310 client = class_310.method_1551();
        step(() -> {
            // Scan code and modifiers are always 0 here, where the game passes the real ones.
            if (client.field_1755 != null) client.field_1755.method_25404(keyCode, 0, 0);
        });
    }

    /** Runs n client ticks: the current screen's tick, then END_CLIENT_TICK. */
    public static synchronized void tick(int n) {
        class_310 client = class_310.method_1551();
        for (int i = 0; i < n; i++) {
            step(() -> {
                if (client.field_1755 != null) client.field_1755.method_25393();
                // Only END_CLIENT_TICK fires; START_CLIENT_TICK, which the game fires before the
                // screen's tick, never does here.
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            });
        }
    }

    /**
     * A message shown to a player: when that player is at the keyboard, the client receives it, as
     * GAME (system and action-bar messages: sender null) or CHAT (a player's chat line: sender set).
     */
    public static synchronized void received(class_3222 player, class_2561 message, GameProfile sender, boolean overlay) {
        if (!reaches(player)) return;
        if (sender == null) {
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        } else {
            ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, new class_7471(message), sender,
                    new class_2556.class_7602(), Instant.now());
        }
        settleLater(player.field_13995);
    }

    /** Server to client: a payload sent to the player at the keyboard reaches its client receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized void deliver(class_3222 player, class_8710 payload) {
        if (!reaches(player)) return;
        class_310 client = class_310.method_1551();
        ClientPlayNetworking.PlayPayloadHandler receiver = ClientPlayNetworking.receiverFor(payload.method_56479().comp_2242());
        if (receiver == null) {
            LOGGER.debug("No client receiver for {}", payload.method_56479().comp_2242());
            return;
        }
        receiver.receive(payload, new ReceiveContext(client, client.field_1724));
        settleLater(player.field_13995);
    }

    /** Whether what is sent to this player reaches the client; connects as it first when needed. */
    private static boolean reaches(class_3222 player) {
        if (!player.method_7334().getName().equalsIgnoreCase(keyboardName)) return false;
        if (!connectedAs(player)) connect(player.field_13995, player);
        return true;
    }

    /** Joins as the player, afresh: no screen, then its world, the player and the network handler. */
    private static void connect(MinecraftServer server, class_3222 player) {
        class_310 client = class_310.method_1551();
        client.disconnect();
        CobblemonClient.INSTANCE.setBattle(null);
        class_638 world = new class_638(player.method_37908().method_27983());
        class_746 clientPlayer = new class_746(world, player.method_7334());
        world.method_53875(clientPlayer);
        client.connect(new class_634(server, player), world, clientPlayer);
        sync();
    }

    private static boolean connectedAs(class_3222 player) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.getServer() == player.field_13995 && handler.getServerPlayer() == player;
    }

    private static boolean atKeyboard(class_3222 player) {
        if (connectedAs(player)) return true;
        Out.add("host", null, player.method_7334().getName() + " is not at the keyboard (client " + player.method_7334().getName() + ")", null);
        return false;
    }

    /**
     * One client step: queued tasks and the mirrored state before and after the action, and after
     * the action a frame drawn and thrown away, as the game draws one after each input or tick
     * (so a screen has its layout before the next click, and what arrives next lands on a drawn frame).
     */
    private static void step(Runnable action) {
        step(action, true);
    }

    private static void step(Runnable action, boolean frame) {
        class_310 client = class_310.method_1551();
        depth++;
        try {
            sync();
            client.runTasks();
            action.run();
            if (frame && client.method_1562() != null) draw(new class_332());
            client.runTasks();
            sync();
        } finally {
            depth--;
        }
    }

    /** The HUD, then the current screen, at the last mouse position; returns the screen drawn. */
    private static class_437 draw(class_332 context) {
        class_437 screen = class_310.method_1551().field_1755;
        RenderSystem.disableScissor();
        HudRenderCallback.EVENT.invoker().onHudRender(context, TICK_COUNTER);
        if (screen != null) screen.method_25394(context, mouseX, mouseY, 0.0f);
        return screen;
    }

    private static void settleLater(MinecraftServer server) {
        if (depth > 0 || settleQueued) return;
        settleQueued = true;
        server.execute(() -> {
            synchronized (ClientLines.class) {
                settleQueued = false;
                step(() -> {});
            }
        });
    }

    /** The client follows the server: leaves when its player is gone; mirrors world, place, game mode, party, battle. */
    private static void sync() {
        class_310 client = class_310.method_1551();
        class_634 handler = client.method_1562();
        if (handler == null) return;
        class_3222 player = handler.getServerPlayer();
        if (player == null) {
            client.disconnect();
            CobblemonClient.INSTANCE.setBattle(null);
            return;
        }
        class_638 world = client.field_1687;
        if (!world.method_27983().equals(player.method_37908().method_27983())) {
            world = new class_638(player.method_37908().method_27983());
            world.method_53875(client.field_1724);
            client.connect(handler, world, client.field_1724);
        }
        client.field_1724.place(world, player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455());
        client.field_1724.setCreative(player.method_7337());

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        ClientParty clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
        // All six slots are copied straight from the server party each step; the game's client
        // learns of them only through packets.
        for (int slot = 0; slot < 6; slot++) clientParty.set(slot, party.get(slot));

        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        ClientBattle clientBattle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.getEnded()) {
            CobblemonClient.INSTANCE.setBattle(null);
        } else if (clientBattle == null || !clientBattle.getBattleId().equals(battle.getBattleId())) {
            CobblemonClient.INSTANCE.setBattle(ClientBattle.of(battle, player.method_5667()));
        }
    }

    private record ReceiveContext(class_310 client, class_746 player) implements ClientPlayNetworking.Context {
    }
}
