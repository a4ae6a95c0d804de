package cobblemon.battlehub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import standin.ClientLines;
import standin.Console;
import standin.Out;
import standin.StandInServer;
import standin.Wire;

/**
 * The stand-in server with the mod loaded, as the host starts it, in a config folder of the test's
 * own. Every test class runs in a JVM of its own (the mod keeps its state in statics), so a class
 * starts one server and its tests share it.
 */
public final class ServerFixture {
    public final MinecraftServer server;
    public final Console console;
    /** What the mod logged while the server started. */
    public static String startLog = "";

    private ServerFixture(MinecraftServer server) {
        this.server = server;
        this.console = new Console(server);
    }

    /**
     * Starts a server: dedicated as the host's, or integrated, which only a test builds, to reach
     * what lies behind the licence check.
     */
    public static ServerFixture start(String name, boolean dedicated) {
        Path dir = Path.of(System.getProperty("buildDir", "target"), "test-config", name).toAbsolutePath();
        delete(dir);
        System.setProperty("standin.configDir", dir.toString());
        Out.echo = false;
        MinecraftServer server = new MinecraftServer(dedicated);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            StandInServer.boot(server);
        } finally {
            System.setErr(err);
        }
        startLog = log.toString();
        return new ServerFixture(server);
    }

    public static Path configDir() {
        return Path.of(System.getProperty("standin.configDir"), "cobblemon_battlehub");
    }

    /** Runs console lines, as typed on the host's console. */
    public ServerFixture run(String... lines) {
        for (String line : lines) console.run(line);
        return this;
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /** A payload the player's client sends, through the stand-in network. */
    public void send(String playerName, class_8710 payload) {
        Wire.fromClient(player(playerName), payload);
    }

    /**
     * Draws the screen of the client at the keyboard ("screen NAME") and returns the screen's class
     * name (or "no screen"), then each visible text drawn, in drawing order, one per line.
     */
    public String screen(String playerName) {
        StringBuilder out = new StringBuilder();
        for (class_332.Drawn drawn : ClientLines.screen(server, player(playerName))) {
            if (drawn.visible() && drawn.text() != null && !drawn.kind().equals("texture")) out.append('\n').append(drawn.text());
        }
        Object screen = class_310.method_1551().field_1755;
        return (screen == null ? "no screen" : screen.getClass().getSimpleName()) + out;
    }

    /** Draws the screen, then clicks the middle of the last visible text drawn that reads exactly so. */
    public ServerFixture clickText(String playerName, String text) {
        screen(playerName);
        class_332.Drawn hit = null;
        for (class_332.Drawn drawn : ClientLines.lastDrawn()) {
            if (drawn.visible() && drawn.kind().equals("text") && text.equals(drawn.text())) hit = drawn;
        }
        if (hit == null) throw new AssertionError("no text \"" + text + "\" drawn:\n" + screen(playerName));
        ClientLines.click(server, player(playerName), hit.x() + hit.width() / 2, hit.y() + hit.height() / 2);
        server.runTasks();
        return this;
    }

    public static List<String> lines() {
        return Out.lines();
    }

    /** The printed lines for one player ("[to Alice] ..."), or of one kind, joined. */
    public static String text() {
        return String.join("\n", Out.lines());
    }

    public static <T> List<T> payloads(String playerName, Class<T> type) {
        return Out.payloads(playerName, type);
    }

    public static <T> T lastPayload(String playerName, Class<T> type) {
        List<T> all = Out.payloads(playerName, type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static void clear() {
        Out.clear();
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
