package cobblemon.battlehub.client;

import app.tournament.Translations;

import cobblemon.battlehub.network.QueueStatusPacket;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * HUD panel shown while the player waits in a queue: which queue, the ladder, its rules and the
 * time waited; once a match is found it shows the opponent instead.
 */
public class QueueStatusOverlay {
    private static QueueStatusOverlay instance;

    /**
     * Created on first call and shared by every later caller.
     */
    public static QueueStatusOverlay getInstance() {
        if (instance == null) instance = new QueueStatusOverlay();
        return instance;
    }

    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int RANKED_GOLD = 0xFFFFC832;
    private static final int CASUAL_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;
    /** The match-found view closes itself after this long if no battle transition follows. */
    private static final long MATCH_FOUND_DISPLAY_MS = 15_000L;

    private boolean visible = false;
    private String queueLabel = "";
    private String ladderDisplayName = "";
    private String rulesSummary = "";
    private long queueStartMs = 0L;

    private String matchOpponent = null;
    private int matchCountdownSeconds = 0;
    private long matchFoundMs = 0L;

    /** Shows the queue the server confirmed; the wait counts from the time the server reports. */
    public void update(QueueStatusPacket packet) {
        queueLabel = packet.queueLabel() != null ? packet.queueLabel() : "";
        ladderDisplayName = packet.ladderDisplayName() != null ? packet.ladderDisplayName() : "";
        rulesSummary = packet.rulesSummary() != null ? packet.rulesSummary() : "";
        // The start is back-dated by the server's wait. A reported 90 seconds puts it 90,000 ms
        // ago, so the timer shows 01:30 at once. 1000L keeps the product in long arithmetic.
        queueStartMs = System.currentTimeMillis() - packet.queueTimeSeconds() * 1000L;
        // A fresh queue status leaves the match-found view and shows the searching view.
        matchOpponent = null;
        visible = true;
    }

    /** Switches the panel to the match-found view until the battle transition hides it. */
    public void showMatchFound(String opponentName, int countdownSeconds) {
        matchOpponent = opponentName != null ? opponentName : "";
        matchCountdownSeconds = countdownSeconds;
        matchFoundMs = System.currentTimeMillis();
        visible = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding also drops the opponent, so the next show starts in the searching view.
        if (!visible) matchOpponent = null;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Ranked queues carry a label naming them ranked ("Ranked Queue"); the others are casual. */
    public boolean isRankedQueue() {
        // A case-insensitive substring test: any label containing "rank" counts as ranked.
        return queueLabel.toLowerCase(Locale.ROOT).contains("rank");
    }

    /** Starts counting the wait now, when the join is sent, before the server confirms it. */
    public void armElapsedTimer() {
        queueStartMs = System.currentTimeMillis();
    }

    public int getElapsedSeconds() {
        // Zero means the timer was never armed or set, and shows 0 seconds.
        if (queueStartMs == 0L) return 0;
        // Math.max keeps the count from going negative if the clock moves back.
        return (int) Math.max(0, (System.currentTimeMillis() - queueStartMs) / 1000L);
    }

    public void render(class_332 graphics, int screenWidth, int screenHeight) {
        if (!visible) return;
        // The timeout is checked only while rendering, so the panel hides on the first frame after
        // 15 seconds.
        if (matchOpponent != null && System.currentTimeMillis() - matchFoundMs > MATCH_FOUND_DISPLAY_MS) {
            setVisible(false);
            return;
        }

        int w = 200;
        int h = 50;
        // The panel is anchored 8 pixels from the top-right corner.
        int x = screenWidth - w - 8;
        int y = 8;
        class_327 font = class_310.method_1551().field_1772;
        int accent = matchOpponent != null ? LED_GREEN : (isRankedQueue() ? RANKED_GOLD : CASUAL_CYAN);

        // The shadow is the same box shifted 3 pixels down.
        graphics.method_25294(x, y + 3, x + w, y + h + 3, 0x90000000);
        graphics.method_25294(x, y, x + w, y + h, BORDER_WHITE);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, DEX_DARK);
        graphics.method_25294(x + 1, y + 1, x + 4, y + h - 1, accent);

        if (matchOpponent != null) {
            graphics.method_25303(font, Translations.translatePlain("gui.queuestatus.match_found"), x + 10, y + 6, 0xFFFFFFFF);
            graphics.method_25303(font, Translations.translatePlain("gui.queuestatus.vs", matchOpponent), x + 10, y + 20, 0xFFFFFFFF);
            // When the countdown reaches 0 the line is dropped, but the panel stays until the
            // timeout or a hide.
            int left = matchCountdownSeconds - (int) ((System.currentTimeMillis() - matchFoundMs) / 1000L);
            if (left > 0) {
                graphics.method_25303(font, Translations.translatePlain("gui.queuestatus.starting", left), x + 10, y + 34, 0xFFFFFFFF);
            }
            return;
        }

        String title = Translations.translatePlain(isRankedQueue() ? "gui.queuestatus.searching.ranked" : "gui.queuestatus.searching.casual");
        graphics.method_25303(font, title, x + 10, y + 6, 0xFFFFFFFF);

        // The raw pattern goes in as an argument so its tags are parsed with the outer line.
        String mode = Translations.translate(isRankedQueue() ? "gui.queuestatus.ranked" : "gui.queuestatus.quick");
        String ladder = ladderDisplayName.isEmpty() ? Translations.translatePlain("gui.queuestatus.default_ladder") : ladderDisplayName;
        graphics.method_25303(font, Translations.translatePlain("gui.queuestatus.mode", mode, ladder), x + 10, y + 18, 0xFFFFFFFF);

        String rules = rulesSummary.isEmpty() ? Translations.translatePlain("gui.queuestatus.default_rules") : rulesSummary;
        graphics.method_25303(font, rules, x + 10, y + 28, 0xFFAAAAAA);

        int secs = getElapsedSeconds();
        // For example, 125 seconds shows "02:05". Minutes aren't capped at 60, so 3700 seconds
        // shows "61:40".
        String time = String.format("%02d:%02d", secs / 60, secs % 60);
        graphics.method_25303(font, Translations.translatePlain("gui.queuestatus.status_time", time), x + 10, y + 39, 0xFFFFFFFF);
    }
}
