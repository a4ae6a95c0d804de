package cobblemon.battlehub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.tournament.BracketRenderer;

import cobblemon.battlehub.tournament.TournamentManager;
import cobblemon.battlehub.tournament.TournamentMatch;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tournament webhook, pointed at an HTTP server on this machine. */
class TournamentWebhookTest {
    static ServerFixture fx;
    static HttpServer http;
    /**
     * Shared by both webhook tests and never cleared, so the disabled test's final check also
     * covers anything the first test left unread.
     */
    static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        fx = ServerFixture.start("TournamentWebhookTest", false);
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // when building the URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", exchange -> {
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers 204 with length -1, that is with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
    }

    @AfterAll
    static void stop() {
        http.stop(0);
    }

    @Test
    void tournamentStartResultsAndWebhookSendArePosted() throws Exception {
        webhook("{\"enabled\": true, \"webhookUrl\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/hook\"}");
        rolledTournament("cup", "Cup");
        String winner = TournamentManager.getInstance().findMatchByBlockId("cup_phase_1_1").p2Name;
        String loser = TournamentManager.getInstance().findMatchByBlockId("cup_phase_1_1").p1Name;
        fx.run("/bht setwinner cup_phase_1_1 2", "/bht webhook send");
        List<String> got = new ArrayList<>();
        // Waits up to 10 seconds for each of four posts; a post that never comes leaves null in
        // the list, and the checks below then fail.
        for (int i = 0; i < 4; i++) got.add(posts.poll(10, TimeUnit.SECONDS));
        // Two of the posts are multipart, each carrying the start announcement and a bracket.png
        // part whose bytes contain "PNG".
        assertEquals(2, got.stream().filter(p -> p.startsWith("multipart/form-data") && p.contains("Tournament Cup has Started!")
                && p.contains("name=\"file[0]\"; filename=\"bracket.png\"") && p.contains("PNG")).count(), String.valueOf(got));
        assertTrue(got.stream().anyMatch(p -> p.contains(winner + "** defeated **" + loser)), String.valueOf(got));
        // The champion post is sent as JSON and names the side-2 winner.
        assertTrue(got.stream().anyMatch(p -> p.startsWith("application/json") && p.contains("WE HAVE A CHAMPION")
                && p.contains("tournament is **" + winner + "**")), String.valueOf(got));
    }

    /** Disabled (the default), enabled with the placeholder URL, or with none: nothing is sent. */
    @Test
    void nothingIsSentWhileDisabledOrWithoutAUrl() throws Exception {
        // Gives each config its own tournament id: quiet0, quiet1 and quiet2.
        int round = 0;
        // The three configs are no settings at all, enabled without a URL, and enabled with an
        // empty URL.
        for (String config : List.of("{}", "{\"enabled\": true}", "{\"enabled\": true, \"webhookUrl\": \"\"}")) {
            webhook(config);
            int announced = TournamentManager.announcements.size();
            rolledTournament("quiet" + round, "Quiet");
            // round++ runs only after the cancel command is built, so cancel targets the
            // tournament just rolled, and the next loop gets a new id.
            fx.run("/bht webhook send", "/bht quiet" + round++ + " cancel");
            assertEquals(announced, TournamentManager.announcements.size(), config);
        }
        assertTrue(posts.isEmpty(), String.valueOf(posts));
    }

    /** Three first-round matches are followed by rounds of two and one: three columns, the final last. */
    @Test
    void theBracketImageHasAColumnForEachRound() throws Exception {
        List<TournamentMatch> matches = new ArrayList<>();
        // Three first-round matches plus a final; the width below allows for three round columns.
        for (int i = 1; i <= 3; i++) matches.add(new TournamentMatch("t_phase_1_" + i, null, "A" + i, null, "B" + i));
        matches.add(new TournamentMatch("t_final_1", null, "A1", null, "A3"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(BracketRenderer.render("T", matches)));
        // This comes to 100 + 450 + 120 = 670 pixels.
        assertEquals(2 * 50 + 3 * 150 + 2 * 60, image.getWidth());
    }

    private static void webhook(String json) throws Exception {
        // Replaces the whole webhook config, so settings left by an earlier test do not carry
        // over.
        Files.writeString(ServerFixture.configDir().resolve("webhook.json"), json);
        fx.run("/bh reload");
    }

    /** A tournament of two bots, rolled. */
    private static void rolledTournament(String id, String name) throws Exception {
        // fx.tournament returns the fixture, so run chains on it; bots A and B fill the two places
        // and the roll creates <id>_phase_1_1.
        fx.tournament(id, name, true, 2, 2).run("/bht " + id + " playerlist add A", "/bht " + id + " playerlist add B", "/bht " + id + " roll");
    }
}
