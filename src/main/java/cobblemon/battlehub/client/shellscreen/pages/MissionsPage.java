/*
 * Draws the player's daily, weekly and permanent quests from QuestClientState as cards in a
 * scrollable, scissor-masked page, with a scrollbar and a hover tooltip drawn on top. Each render
 * pass recomputes the scroll range and scrollbar geometry, and rebuilds the "quest_claim_" hit
 * regions on the parent screen. The mouse handlers then read that cached geometry and those hits,
 * so input uses the layout from the most recent frame. Clicking a claimable card sends a
 * ClaimQuestRewardPacket carrying the quest id. Dragging the scrollbar or turning the wheel
 * changes scrollOffset, which the next render applies.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.QuestClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ClaimQuestRewardPacket;
import cobblemon.battlehub.network.QuestEntryPayload;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Holds no quest data of its own; each frame reads the lists from QuestClientState again.
 */
public class MissionsPage extends AbstractShellPage {

    /**
     * Pixels scrolled down from the top of the content; render keeps it between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed every render from the estimated content height, so it follows changes in the
     * quest list sizes.
     */
    private int maxScroll = 0;
    /**
     * Set by drawQuestGroup for the hovered card; render clears it first, so a tooltip only
     * survives while some card is hovered in that frame.
     */
    private List<class_2561> activeTooltip = null;
    private int tooltipX, tooltipY;

    // Scrollbar drag logic
    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track and handle geometry, cached by render for mouseClicked and
     * updateScrollFromMouse.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public MissionsPage(ShellScreen parent) {
        super(parent);
    }

    // --- Helper to safely apply GL transformations to the scissor box ---
    private void enablePerfectScissor(class_332 ctx, int x, int y, int w, int h) {
        // Maps a GUI-space rectangle through the current pose matrix and a window scale into the
        // pixel box for RenderSystem.enableScissor. The vertical value is measured from the
        // opposite edge: the scaled bottom is subtracted from method_4506(). Example: x=10, y=20,
        // w=100, h=50, identity matrix, scale 2, method_4506()=480 gives left 20, value
        // 480-140=340, width 200, height 100.
        class_310 mc = class_310.method_1551();
        double scale = mc.method_22683().method_4495();

        Matrix4f matrix4f = ctx.method_51448().method_23760().method_23761();

        Vector4f topLeft = new Vector4f(x, y, 0, 1.0f).mul(matrix4f);
        Vector4f bottomRight = new Vector4f(x + w, y + h, 0, 1.0f).mul(matrix4f);

        int scissorLeft = (int) Math.round(topLeft.x() * scale);
        int scissorTop = (int) Math.round(mc.method_22683().method_4506() - (bottomRight.y() * scale));
        int scissorWidth = (int) Math.round((bottomRight.x() - topLeft.x()) * scale);
        int scissorHeight = (int) Math.round((bottomRight.y() - topLeft.y()) * scale);

        // Math.max(0, ...) keeps a box that extends past the window from reaching enableScissor
        // with negative values.
        RenderSystem.enableScissor(Math.max(0, scissorLeft), Math.max(0, scissorTop), Math.max(0, scissorWidth), Math.max(0, scissorHeight));
    }

    @Override
    public void render(class_332 ctx, int mouseX, int mouseY, float partialTick, int x, int y, int w, int h) {
        activeTooltip = null;
        // Claim regions are dropped here and re-added only for cards that are visible and
        // claimable this frame, so stale regions from scrolled-away or already-claimed quests
        // can't be clicked.
        parent.hits.removeIf(hit -> hit.id().startsWith("quest_claim_"));

        List<QuestEntryPayload> daily = QuestClientState.getDailyQuests();
        List<QuestEntryPayload> weekly = QuestClientState.getWeeklyQuests();
        List<QuestEntryPayload> perm = QuestClientState.getPermanentQuests();

        int px = 20;
        int innerW = w - px * 2;

        // Calculate the actual height of all the items + padding between groups
        int totalContentHeight = 60 + (daily.size() * 55) + 40 + (weekly.size() * 55) + 40 + (perm.size() * 55) + 30;
        // Each quest counts 55 px and the header and group padding are fixed. Example: 3 daily, 2
        // weekly, 1 permanent gives 60+165+40+110+40+55+30=500; with h=300, maxScroll is 200.
        maxScroll = Math.max(0, totalContentHeight - h); // Max scroll is Content minus View
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll);

        // Offset Y by the scroll amount
        int currentY = y + 25 - scrollOffset;

        // ==========================================
        // BEGIN MASKED CONTENT
        // ==========================================
        enablePerfectScissor(ctx, x, y, w, h);

        // Header
        t(ctx, Translations.translatePlain("gui.missions.title"), x + px, currentY, ShellScreen.A_PUR, 1.1f);
        currentY += 35;

        // Derive remaining time locally
        long now = System.currentTimeMillis();
        // Remaining time is the last refresh plus 24 hours (86,400,000 ms) minus the local clock,
        // so the countdown keeps moving between server updates.
        String dailyRemaining = formatTimeRemaining(QuestClientState.lastDailyRefreshMs + 86_400_000L - now);
        currentY = drawQuestGroup(ctx, x + px, currentY, innerW, Translations.translatePlain("gui.missions.group.daily"), dailyRemaining, daily, mouseX, mouseY, y, y + h);
        currentY += 20;
        
        // The weekly window is 7 days, 604,800,000 ms.
        String weeklyRemaining = formatTimeRemaining(QuestClientState.lastWeeklyRefreshMs + 604_800_000L - now);
        currentY = drawQuestGroup(ctx, x + px, currentY, innerW, Translations.translatePlain("gui.missions.group.weekly"), weeklyRemaining, weekly, mouseX, mouseY, y, y + h);
        currentY += 20;
        
        // Permanent quests pass a null timer, so no countdown is drawn, and the returned y is not
        // needed.
        drawQuestGroup(ctx, x + px, currentY, innerW, Translations.translatePlain("gui.missions.group.permanent"), null, perm, mouseX, mouseY, y, y + h);

        // Scissor is turned off before the scrollbar and tooltip, so they are not clipped by the
        // content mask.
        RenderSystem.disableScissor();
        // ==========================================
        // END MASKED CONTENT
        // ==========================================

        // --- Draw Custom Scrollbar (only when there is something to scroll) ---
        sBarW = 6;
        sBarH = h - 20; // Span the visible page height
        sBarX = x + w - 16;
        sBarY = y + 10; // Tucked neatly inside the page padding

        // Scale the grab handle based on how much of the content fits on the screen
        sHandleH = Math.max(15, (sBarH * sBarH) / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(ctx, sBarX, sBarY, sBarW, sBarH, ShellScreen.argb(50, 0, 0, 0), ShellScreen.C_BDR);

            float pct = (float) scrollOffset / maxScroll;
            // The handle travels only sBarH - sHandleH px; at scrollOffset 100 of 200 with the
            // numbers above, it sits 58 px down.
            int handleYOffset = (int) (pct * (sBarH - sHandleH));

            int color = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(ctx, sBarX, sBarY + handleYOffset, sBarW, sHandleH, color, color);
        }

        // Draw Tooltip over the mask
        if (activeTooltip != null) parent.drawCustomTooltip(ctx, activeTooltip, tooltipX, tooltipY);
    }

    private String formatTimeRemaining(long timeRemainingMs) {
        // Zero or negative time, such as a refresh that is overdue locally, shows the "now" text.
        if (timeRemainingMs <= 0) return Translations.translatePlain("gui.missions.timer.now");
        long seconds = timeRemainingMs / 1000;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = ((seconds % 86400) % 3600) / 60;

        // Shows at most two units. Example: 90,061,000 ms is 90,061 s, which is 1 day, 1 hour and
        // 1 minute, so days_hours(1, 1) is used.
        if (days > 0) return Translations.translatePlain("gui.missions.timer.days_hours", days, hours);
        if (hours > 0) return Translations.translatePlain("gui.missions.timer.hours_mins", hours, minutes);
        return Translations.translatePlain("gui.missions.timer.mins", minutes);
    }

    /**
     * Draws a group header and its cards starting at y and returns the y just below the group.
     * minY and maxY are the visible page bounds used for hit testing.
     */
    private int drawQuestGroup(class_332 ctx, int x, int y, int w, String title, String timer, List<QuestEntryPayload> quests, int mouseX, int mouseY, int minY, int maxY) {
        t(ctx, title, x + 5, y, ShellScreen.T_DIM, 0.75f);

        if (timer != null) {
            String timerText = Translations.translatePlain("gui.missions.timer.prefix", timer);
            t(ctx, timerText, x + w - textRenderer.method_1727(timerText) - 5, y, ShellScreen.A_GOLD, 0.7f);
        }

        y += 18;

        if (quests.isEmpty()) {
            t(ctx, Translations.translatePlain("gui.missions.empty"), x + 20, y + 10, ShellScreen.T_MUT, 0.7f);
            // An empty group still takes space: 18 for the header plus 30 for the placeholder
            // line.
            return y + 30;
        }

        for (QuestEntryPayload q : quests) {
            int cardH = 48;
            
            // Only register clicks and tooltips if the card is actually visible inside the scissor area
            boolean isVisible = (y + cardH > minY) && (y < maxY);
            
            // Match tooltip area strictly to visible boundaries so scrolling doesn't trigger hidden tooltips
            boolean hovered = isVisible && (mouseX >= x && mouseX < x + w && mouseY >= Math.max(y, minY) && mouseY < Math.min(y + cardH, maxY));

            boolean claimable = q.completed() && !q.claimed();

            int bg = ShellScreen.C_CARD;
            if (claimable) bg = hovered ? ShellScreen.argb(100, 50, 255, 150) : ShellScreen.argb(60, 50, 255, 150);
            else if (hovered) bg = ShellScreen.argb(255, 40, 48, 65);

            // A green border marks only completed, unclaimed quests; claimed and incomplete ones
            // share the plain border.
            int borderColor = q.completed() ? (q.claimed() ? ShellScreen.C_BDR : ShellScreen.A_GREEN) : ShellScreen.C_BDR;
            parent.drawPixelRoundedBox(ctx, x, y, w, cardH, bg, borderColor);

            int cx = x + 12, cy = y + 15;
            if (q.completed()) {
                t(ctx, "✔", cx + 1, cy - 1, ShellScreen.A_GREEN, 1.2f);
            } else {
                parent.drawPixelRoundedBox(ctx, cx, cy, 14, 14, ShellScreen.C_BASE, ShellScreen.C_BDR2);
            }

            t(ctx, q.title(), x + 35, y + 10, ShellScreen.T_W, 0.85f);
            t(ctx, Translations.translatePlain("gui.missions.progress", q.currentProgress(), q.targetAmount()), x + 35, y + 24, ShellScreen.T_DIM, 0.65f);

            // The bar leaves 150 px on the right for the reward pill.
            int barW = w - 150;
            int barX = x + 35;
            int barY = y + 36;
            parent.drawPixelRoundedBox(ctx, barX, barY, barW, 6, ShellScreen.C_BASE, ShellScreen.C_BDR);

            // Fill uses the inner width less a 2 px inset on each side. Example: w=400 gives
            // barW=250 and inner 246, so a fraction of 0.5 fills 123 px; a fill of zero draws
            // nothing.
            int fillW = (int) ((barW - 4) * q.progressFraction());
            if (fillW > 0) {
                ctx.method_25294(barX + 2, barY + 2, barX + 2 + fillW, barY + 4, ShellScreen.A_PUR);
            }

            String rewardStr = q.rewardDescription();
            int rw = textRenderer.method_1727(rewardStr) + 16;
            // The pill is right-aligned 10 px inside the card and sized to the reward text plus 16
            // px.
            int rx = x + w - rw - 10;
            parent.drawPixelRoundedBox(ctx, rx, y + 15, rw, 18, ShellScreen.argb(100, 255, 180, 0), ShellScreen.A_GOLD);
            tc(ctx, rewardStr, rx + rw / 2, y + 21, ShellScreen.T_W, 0.6f);

            if (claimable && isVisible) {
                // The click rectangle is cut to the visible slice of the card, so a click on a
                // part hidden by the mask doesn't claim it.
                int clickY = Math.max(y, minY);
                int clickH = Math.min(y + cardH, maxY) - clickY;
                parent.hits.add(new ShellScreen.Hit("quest_claim_" + q.questId(), x, clickY, w, clickH));
            }

            if (hovered) {
                // The last hovered card in drawing order sets the tooltip; the claim hint line is
                // added for every hovered card, claimable or not.
                activeTooltip = List.of(
                        class_2561.method_43470(q.title()).method_27695(new class_124[]{class_124.field_1068, class_124.field_1067}),
                        class_2561.method_43470(q.description()).method_27692(class_124.field_1080),
                        class_2561.method_43473(),
                        class_2561.method_43470(Translations.translatePlain("gui.missions.tooltip.claim")).method_27692(class_124.field_1054)
                );
                tooltipX = mouseX;
                tooltipY = mouseY;
            }

            // Cards stack with a 6 px gap, a stride of 54 px.
            y += cardH + 6;
        }
        return y;
    }

    // ── Scroll & Drag Inputs ──────────────────────────────────────────────────
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            // The track's hit area is widened by 4 px on each side; pressing it starts a drag and
            // jumps the handle to the cursor.
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }

            for (ShellScreen.Hit hit : parent.hits) {
                if (hit.id().startsWith("quest_claim_") && parent.over((int) mx, (int) my, hit.x(), hit.y(), hit.w(), hit.h())) {
                    playClick();
                    // Stripping the prefix leaves the quest id that drawQuestGroup appended, and
                    // only the first matching region sends a packet. No local claimed flag is set
                    // here.
                    String rawId = hit.id().replace("quest_claim_", "");
                    ClientPlayNetworking.send(new ClaimQuestRewardPacket(rawId));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) {
            // Any left-button release ends a drag but returns false, so the release is still
            // passed on.
            isDraggingScrollbar = false;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double my) {
        // The guard avoids dividing by zero or a negative span when the handle fills the track, or
        // when there is nothing to scroll.
        if (sBarH <= sHandleH || maxScroll <= 0) return;

        // The handle's center follows the cursor. Example: sBarY=10, sHandleH=163, sBarH=280,
        // my=150 gives (150-10-81.5)/117=0.5, so scrollOffset becomes 100 of 200.
        float mousePct = (float) (my - sBarY - (sHandleH / 2.0f)) / (sBarH - sHandleH);
        scrollOffset = (int) (mousePct * maxScroll);
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        // Only the sign of vAmount is used, so every wheel event moves 35 px; a positive vAmount
        // lowers the offset. The event is always consumed.
        scrollOffset -= (int) (Math.signum(vAmount) * 35);
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll);
        return true;
    }

    private void playClick() {
        // Exceptions from playback are ignored, so the claim packet that mouseClicked sends next
        // is still sent.
        try {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {
        }
    }
}
