/*
 * Stand-in host: the console of the stand-in server. Each line is one action; after it the server's
 * queued tasks run. Lines: join NAME, quit NAME, op NAME LEVEL, NAME: /COMMAND (the player types a
 * command), NAME: TEXT (the player chats), /COMMAND (the console runs it), tick [N], give NAME
 * PROPERTIES, win NAME, money NAME AMOUNT, client NAME, screen NAME, click NAME X Y, type NAME TEXT,
 * key NAME CODE, stop. Tests run the same lines on a server they built.
 */
package standin;

import java.math.BigDecimal;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Console {
    private static final Logger LOGGER = LoggerFactory.getLogger("Console");

    private final MinecraftServer server;

    public Console(MinecraftServer server) {
        this.server = server;
    }

    /** Runs one console line. */
    public void run(String line) {
        String text = line.strip();
        if (text.isEmpty()) return;
        try {
            dispatch(text);
        } catch (RuntimeException e) {
            LOGGER.error("Console line failed: {}", text, e);
            Out.add("host", null, "error: " + e, e);
        }
        server.runTasks();
    }

    private void dispatch(String text) {
        if (text.startsWith("/")) {
            server.method_3734().method_44252(server.method_3739(), text.substring(1));
            return;
        }
        int colon = text.indexOf(':');
        if (colon > 0 && text.substring(0, colon).matches("[A-Za-z0-9_]{1,16}")) {
            class_3222 player = online(text.substring(0, colon));
            if (player == null) return;
            String said = text.substring(colon + 1).strip();
            if (said.startsWith("/")) {
                command(player, said.substring(1));
            } else if (!said.isEmpty()) {
                chat(player, said);
            }
            return;
        }
        String[] words = text.split("\\s+", 3);
        switch (words[0]) {
            case "join" -> {
                if (need(words, 2)) server.method_3760().connect(words[1]);
            }
            case "quit" -> {
                class_3222 player = need(words, 2) ? online(words[1]) : null;
                if (player != null) server.method_3760().disconnect(player);
            }
            case "op" -> {
                if (!need(words, 3)) return;
                class_3222 player = server.method_3760().method_14566(words[1]);
                server.setPermissionLevel(player != null ? player.method_5667() : class_3324.offlineUuid(words[1]),
                        Integer.parseInt(words[2].strip()));
            }
            case "tick" -> {
                int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tick();
                    // One client tick follows each server tick; in the game the two tick on their
                    // own loops.
                    ClientLines.tick(1);
                }
            }
            case "give" -> {
                class_3222 player = need(words, 3) ? online(words[1]) : null;
                if (player != null) GameLines.give(server, player, words[2]);
            }
            case "win" -> {
                class_3222 player = need(words, 2) ? online(words[1]) : null;
                if (player != null) GameLines.win(server, player);
            }
            case "money" -> {
                class_3222 player = need(words, 3) ? online(words[1]) : null;
                if (player != null) GameLines.money(server, player, new BigDecimal(words[2].strip()));
            }
            case "client" -> {
                if (need(words, 2)) ClientLines.client(server, words[1]);
            }
            case "screen" -> {
                class_3222 player = need(words, 2) ? online(words[1]) : null;
                if (player != null) ClientLines.screen(server, player);
            }
            case "click" -> {
                class_3222 player = need(words, 3) ? online(words[1]) : null;
                String[] xy = player != null ? words[2].strip().split("\\s+") : null;
                if (xy != null && xy.length == 2) ClientLines.click(server, player, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            case "type" -> {
                class_3222 player = need(words, 3) ? online(words[1]) : null;
                if (player != null) ClientLines.type(server, player, words[2]);
            }
            case "key" -> {
                class_3222 player = need(words, 3) ? online(words[1]) : null;
                if (player != null) ClientLines.key(server, player, Integer.parseInt(words[2].strip()));
            }
            case "stop" -> server.stop();
            default -> Out.add("host", null, "unknown console line: " + text, null);
        }
    }

    /** A player types a command: it runs as the player (after architectury's CommandPerformEvent, as in the game). */
    private void command(class_3222 player, String command) {
        server.method_3734().execute(player.method_5671(), command);
    }

    /** A player chats: through Carbon when it is present, else broadcast as the game does. */
    private void chat(class_3222 player, String said) {
        if (FabricLoader.getInstance().isModLoaded("carbonchat")) {
            GameLines.chat(server, player, said);
        } else {
            class_2561 message = class_2561.method_43470("<" + player.method_7334().getName() + "> " + said);
            server.sendMessage(message);
            for (class_3222 other : server.method_3760().method_14571()) other.sendChatMessage(message, player.method_7334());
        }
    }

    private class_3222 online(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) Out.add("host", null, "no player named " + name + " is online", null);
        return player;
    }

    private static boolean need(String[] words, int count) {
        if (words.length >= count) return true;
        Out.add("host", null, "missing arguments: " + String.join(" ", words), null);
        return false;
    }
}
