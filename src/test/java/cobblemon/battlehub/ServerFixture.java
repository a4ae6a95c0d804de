package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import app.tournament.BattleManager;

import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.SelectArenaLeadPacket;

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
    /** A party of six that every ladder's rules let in. */
    private static final List<String> TEAM = List.of("pikachu", "charmander", "squirtle", "bulbasaur", "gengar", "snorlax");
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
        // Each fixture name gets its own folder under the build directory, emptied first, so a run
        // never reads config left by an earlier run.
        Path dir = Path.of(System.getProperty("buildDir", "target"), "test-config", name).toAbsolutePath();
        delete(dir);
        // Set before the server boots, so the mod writes its defaults into this folder and
        // configDir() resolves the same place.
        System.setProperty("standin.configDir", dir.toString());
        Out.echo = false;
        MinecraftServer server = new MinecraftServer(dedicated);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures what the boot prints to standard error into startLog; autoflush keeps each line
        // in the buffer as it is printed.
        System.setErr(new PrintStream(log, true));
        try {
            StandInServer.boot(server);
        } finally {
            // Restored in finally, so a boot that throws does not leave standard error redirected
            // for the rest of the JVM.
            System.setErr(err);
        }
        startLog = log.toString();
        // The default shop's images are web addresses: blanked (a join reads the file again), so
        // that no client fetches them.
        Path shop = configDir().resolve("shop.json");
        try {
            // The pattern needs exactly one space after the colon and no ']' inside the list; a
            // file laid out otherwise is left unchanged without any error.
            Files.writeString(shop, Files.readString(shop).replaceAll("\"imageUrls\": \\[[^\\]]*]", "\"imageUrls\": []"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ServerFixture(server);
    }

    /**
     * Only valid after start(): before that the property is unset and Path.of fails on null.
     */
    public static Path configDir() {
        return Path.of(System.getProperty("standin.configDir"), "cobblemon_battlehub");
    }

    /** Runs console lines, as typed on the host's console. */
    public ServerFixture run(String... lines) {
        for (String line : lines) console.run(line);
        return this;
    }

    /** Each player comes online (if not yet) and is given the party of six. */
    public ServerFixture team(String... names) {
        for (String name : names) {
            run("join " + name);
            for (String species : TEAM) run("give " + name + " " + species + " level=50");
        }
        return this;
    }

    /** Both join the ladder's queue by payload, are matched and pick their first slot: the battle starts. */
    public ServerFixture startBattle(String a, String b, String ladderId) {
        for (String name : List.of(a, b)) send(name, new JoinQueuePacket(ladderId, false));
        // One tick lets the queue pair the two players before either picks a lead.
        run("tick 1");
        // Index 0 is the first party slot.
        for (String name : List.of(a, b)) send(name, new SelectArenaLeadPacket(List.of(0)));
        assertTrue(BattleManager.getInstance().getBattleOfPlayer(player(a)).isStarted(), a + " vs " + b);
        return this;
    }

    /** Writes a tournament profile and reloads the tournaments, as an admin edits them. */
    public ServerFixture tournament(String id, String name, boolean open, int min, int max) throws IOException {
        Files.writeString(configDir().resolve("tournaments/" + id + ".json"), String.format(
                "{\"tournamentId\":\"%s\",\"name\":\"%s\",\"manualRegistrationOpen\":%s,\"minParticipants\":%d,\"maxParticipants\":%d}",
                id, name, open, min, max));
        return run("/bht reload");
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
        // Each text starts with a newline, so the class name stays the first line and the texts
        // follow, one per line.
        StringBuilder out = new StringBuilder();
        for (class_332.Drawn drawn : ClientLines.screen(server, player(playerName))) {
            // Textures and hidden elements are skipped, so only text a player could read is
            // listed.
            if (drawn.visible() && drawn.text() != null && !drawn.kind().equals("texture")) out.append('\n').append(drawn.text());
        }
        Object screen = class_310.method_1551().field_1755;
        return (screen == null ? "no screen" : screen.getClass().getSimpleName()) + out;
    }

    /** Draws the screen, then clicks the middle of the last visible text drawn that reads exactly so. */
    public ServerFixture clickText(String playerName, String text) {
        // Drawing first refreshes lastDrawn(); without it the search would run on the previous
        // draw.
        screen(playerName);
        class_332.Drawn hit = null;
        for (class_332.Drawn drawn : ClientLines.lastDrawn()) {
            // Later matches overwrite earlier ones, so the last text drawn with that wording is
            // clicked.
            if (drawn.visible() && drawn.kind().equals("text") && text.equals(drawn.text())) hit = drawn;
        }
        // The message draws the screen again so the failure shows what was actually on screen.
        if (hit == null) throw new AssertionError("no text \"" + text + "\" drawn:\n" + screen(playerName));
        ClientLines.click(server, player(playerName), hit.x() + hit.width() / 2, hit.y() + hit.height() / 2);
        // Runs the work the click queued, so its effects are visible when this returns.
        server.runTasks();
        return this;
    }

    public static List<String> lines() {
        return Out.lines();
    }

    /** Every line printed since the last clear, as printed ("[to Alice] ..."), joined. */
    public static String text() {
        return String.join("\n", Out.lines());
    }

    /** The chat lines one player got since the last clear (the console's, for "console"), joined. */
    public static String said(String who) {
        return String.join("\n", Out.entries().stream()
                .filter(l -> l.kind().equals("to") ? who.equals(l.who()) : l.kind().equals(who)).map(Out.Line::text).toList());
    }

    /** Each text is drawn, as a whole line of what the screen shows. */
    public static void has(String screen, String... texts) {
        // Whole-line match: a text that is only part of a line does not count.
        List<String> lines = screen.lines().toList();
        for (String text : texts) assertTrue(lines.contains(text), "\"" + text + "\" not drawn:\n" + screen);
    }

    /** Waits for the stats saves started so far (each runs on a thread of its own); fails if one goes on. */
    public static void awaitSaves() {
        // Only threads still alive are listed, so saves that already finished are skipped; threads
        // are matched by name alone.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Arena-Stats-Save")) awaitThread(t);
        }
    }

    public static void awaitThread(Thread t) {
        try {
            // Waits at most 10 000 ms per thread.
            t.join(10_000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (t.isAlive()) throw new AssertionError(t.getName() + " still running after 10 s");
    }

    public static <T> List<T> payloads(String playerName, Class<T> type) {
        return Out.payloads(playerName, type);
    }

    public static <T> T lastPayload(String playerName, Class<T> type) {
        List<T> all = Out.payloads(playerName, type);
        // null when the player got no payload of that type since the last clear.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static void clear() {
        Out.clear();
    }

    private static void delete(Path dir) {
        // A missing folder is not an error.
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts every child before its parent, so each folder is empty when it is
            // deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
