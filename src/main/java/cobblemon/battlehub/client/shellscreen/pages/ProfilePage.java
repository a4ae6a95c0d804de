/*
 * Draws a scrollable profile page for the local player inside the shell screen's content area,
 * using values read from ClientState. It shows an identity card with avatar, rank badge and
 * lifetime stats, then three ranked ladder cards, three casual win cards and an 18-type monotype
 * grid. render lays the sections out top to bottom from a running y that starts shifted up by the
 * scroll offset pScr, clips them to the content rectangle, and then draws the scrollbar outside
 * that clip. The scrollbar geometry and maxScroll computed during render are kept in fields and
 * reused by the mouse handlers, so clicks, drags and wheel scrolling act on the last drawn frame.
 * While the ranked cards are drawn, the page records which ladder's badge is under the mouse in
 * public hover fields.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.CasualLadderSnapshot;
import cobblemon.battlehub.network.RankedLadderSnapshot;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class ProfilePage extends AbstractShellPage {
    /**
     * Scroll offset in pixels, subtracted from every section's y; it is kept within 0..maxScroll
     * by render, the wheel handler and drag updates.
     */
    private int pScr = 0;
    /**
     * Recomputed on every render from the fixed content height and the viewport height; while it
     * is 0 the scrollbar is neither drawn nor clickable.
     */
    private int maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track rectangle and handle height as last drawn by render; all zero until the
     * first frame, so the click test cannot match before then.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    // Global Passport Hover States
    public String hoveredEloFid = null;
    /**
     * Hover position captured with hoveredEloFid: the mouse x, and the mouse y plus 10; meaningful
     * only while hoveredEloFid is non-null.
     */
    public int hoveredEloX = 0;
    public int hoveredEloY = 0;


    public ProfilePage(ShellScreen p) { super(p); }

    /**
     * Converts a GUI-space rectangle into window pixels for the scissor: both corners go through
     * the current pose matrix, are scaled by the GUI scale, and Y is flipped against the window
     * height from method_4506 because the scissor box counts Y from the bottom. Example with an
     * identity matrix, scale 2 and a 720-pixel window: y=10, h=100 gives scissorY = 720 - 220 =
     * 500 and height 200.
     */
    private void enablePerfectScissor(class_332 graphics, int x, int y, int w, int h) {
        class_310 client = class_310.method_1551();
        double guiScale = client.method_22683().method_4495();
        Matrix4f mat = graphics.method_51448().method_23760().method_23761();
        Vector4f min = new Vector4f(x, y, 0.0f, 1.0f).mul(mat);
        Vector4f max = new Vector4f(x + w, y + h, 0.0f, 1.0f).mul(mat);
        
        int scissorX = (int) Math.round(min.x() * guiScale);
        int scissorY = (int) Math.round(client.method_22683().method_4506() - (max.y() * guiScale));
        int scissorW = (int) Math.round((max.x() - min.x()) * guiScale);
        int scissorH = (int) Math.round((max.y() - min.y()) * guiScale);
        
        // Negative results, such as a rectangle partly off the left or bottom edge, are raised to
        // 0 before the scissor is enabled.
        RenderSystem.enableScissor(Math.max(0, scissorX), Math.max(0, scissorY), Math.max(0, scissorW), Math.max(0, scissorH));
    }

    @Override
    public void render(class_332 g, int mx, int my, float pt, int cx, int cy, int cw, int ch) {
        // Cleared at the start of each frame so the hover reflects only this frame; a ranked card
        // sets it again further down if its badge is under the mouse.
        hoveredEloFid = null; // reset

        int pad = 20;
        int w = cw - pad * 2;
        // Fixed content height: the sections below end 565 pixels after the starting offset of 25,
        // leaving a 15-pixel margin. With ch = 300, maxScroll becomes 280.
        int totalH = 580;
        maxScroll = Math.max(0, totalH - ch);
        pScr = class_3532.method_15340(pScr, 0, maxScroll);
        int y = cy + 25 - pScr;

        // Everything from here to disableScissor is clipped to the content rectangle, so
        // scrolled-away parts do not spill over the shell; the scrollbar is drawn after the
        // scissor is disabled.
        enablePerfectScissor(g, cx, cy, cw, ch);

        // 1. IDENTITY CARD
        int cardH = 100;
        drawBoundedBox(g, cx + pad, y, w, cardH, ShellScreen.C_CARD, ShellScreen.C_BDR);
        g.method_25294(cx + pad + 3, y + 2, cx + pad + w - 3, y + 10, ShellScreen.argb(20, 255, 255, 255));

        // AVATAR
        int avX = cx + pad + 12;
        int avY = y + 15;
        parent.drawPixelRoundedBox(g, avX - 3, avY - 3, 76, 76, ShellScreen.C_BASE, ShellScreen.A_PUR);
        drawPlayerHead(g, avX, avY, 70);

        int maxElo = ClientState.getRankedRating();
        String tierName = getRankTierName(maxElo);
        drawRankBadge(g, avX + 60, avY + 60, 12, tierName);

        int textX = avX + 85;
        String playerName = ClientState.getPlayerName();
        t(g, playerName, textX, y + 20, ShellScreen.T_W, 1.2f);
        
        // Estimated on-screen width of the name as the raw text width times 1.5, so the favourite
        // tag sits 12 pixels past it; a 40-pixel name puts favX at textX + 72.
        int nameW = (int)(textRenderer.method_1727(playerName) * 1.2f * 1.25f);
        String favPoke = ClientState.getFavoritePokemon();
        int favW = (int)(textRenderer.method_1727("★ " + favPoke) * 0.7f * 1.25f);
        int favX = textX + nameW + 12;
        drawBoundedBox(g, favX, y + 18, favW + 10, 16, ShellScreen.argb(60, 0, 0, 0), ShellScreen.A_GOLD);
        t(g, Translations.translatePlain("gui.profile.favorite", favPoke), favX + 5, y + 22, ShellScreen.A_GOLD, 0.7f);

        t(g, Translations.translatePlain("gui.profile.max_elo", maxElo, tierName), textX, y + 40, ShellScreen.A_PUR, 0.8f);

        int badgeY = y + 15;
        int badgeX = cx + pad + w - 140;
        drawTechBadge(g, badgeX, badgeY, getSeasonDays() + "", Translations.translatePlain("gui.profile.badge.days"));
        drawTechBadge(g, badgeX + 65, badgeY, ClientState.getHonorRating() + "%", Translations.translatePlain("gui.profile.badge.honor"));

        int tw = ClientState.getRankedWins();
        int tl = ClientState.getRankedLosses();
        int tTotal = tw + tl;
        // Rounded percentage of ranked wins, for example 7 wins and 3 losses give 70; with no
        // matches it shows 0.
        int wr = tTotal == 0 ? 0 : Math.round((tw * 100f) / tTotal);

        int qs = ClientState.getTotalLifetimeQuits();
        // Labels, values and colours are parallel arrays indexed together by the loop below, so
        // all three must keep the same five-entry order.
        String[] statLabels = {Translations.translatePlain("gui.profile.stats.matches"), Translations.translatePlain("gui.profile.stats.wins"), Translations.translatePlain("gui.profile.stats.winrate"), Translations.translatePlain("gui.profile.stats.turns"), Translations.translatePlain("gui.profile.stats.quits")};
        String[] statVals = {tTotal + "", tw + "", wr + "%", ClientState.getTurnAverage() + "", qs + ""};
        int[] statCols = {ShellScreen.T_W, ShellScreen.A_PUR, ShellScreen.T_W, ShellScreen.T_W, ShellScreen.argb(255, 255, 100, 100)};
        
        // Five stat boxes share the card width less 130; each step adds 5 px, so the boxes start
        // at the text column right of the avatar and end inside the card.
        int statW = (w - 130) / 5;
        for (int i = 0; i < 5; i++) {
            int sx = textX + i * (statW + 5);
            drawBoundedBox(g, sx, y + 60, statW, 30, ShellScreen.C_CARD2, ShellScreen.C_BDR2);
            t(g, statLabels[i], sx + 6, y + 66, ShellScreen.T_DIM, 0.55f);
            t(g, statVals[i], sx + 6, y + 75, statCols[i], 0.85f);
        }
        // The 20-pixel step after each section and the 20-pixel step after each section heading
        // must stay in line with totalH, or the bottom of the page can no longer be scrolled into
        // view.
        y += cardH + 20;

        // 2. RANKED LADDERS
        t(g, Translations.translatePlain("gui.profile.section.ranked"), cx + pad, y, ShellScreen.T_DIM, 0.75f);
        g.method_25294(cx + pad, y + 12, cx + pad + w, y + 13, ShellScreen.C_BDR); y += 20;
        
        // Three cards with two 10-pixel gaps fill the width; for w = 400 each card is 126 wide,
        // starting at offsets 0, 136 and 272. The casual cards reuse this width.
        int passW = (w - 20) / 3;
        int passH = 140;
        String[] fmts = {Translations.translatePlain("gui.profile.format.singles"), Translations.translatePlain("gui.profile.format.doubles"), Translations.translatePlain("gui.profile.format.triples")};
        String[] fids = {"singles", "doubles", "triples"};

        for (int i = 0; i < 3; i++) {
            // The mouse position and viewport bounds are passed so the card can record a badge
            // hover only inside the visible area.
            drawPassportRankedCard(g, cx + pad + i * (passW + 10), y, passW, passH, fmts[i], fids[i], mx, my, cy, ch);
        }
        y += passH + 20;

        // 3. CASUAL TRACKER
        t(g, Translations.translatePlain("gui.profile.section.casual"), cx + pad, y, ShellScreen.T_DIM, 0.75f);
        g.method_25294(cx + pad, y + 12, cx + pad + w, y + 13, ShellScreen.C_BDR); y += 20;
        
        // Casual cards receive upper-cased names here, while ranked cards upper-case their format
        // inside drawPassportRankedCard.
        String[] fNames = {Translations.translatePlain("gui.profile.format.singles").toUpperCase(Locale.ROOT), Translations.translatePlain("gui.profile.format.doubles").toUpperCase(Locale.ROOT), Translations.translatePlain("gui.profile.format.triples").toUpperCase(Locale.ROOT)};
        for (int i = 0; i < 3; i++) {
            drawCasualTrackerCard(g, cx + pad + i * (passW + 10), y, passW, 70, fNames[i], fids[i]);
        }
        y += 70 + 20;

        // 4. MONOTYPE MASTERY (COMPACT)
        t(g, Translations.translatePlain("gui.profile.section.monotype"), cx + pad, y, ShellScreen.T_DIM, 0.75f);
        g.method_25294(cx + pad, y + 12, cx + pad + w, y + 13, ShellScreen.C_BDR); y += 20;
        drawMonotypeMastery(g, cx + pad, y, w, 110);

        RenderSystem.disableScissor();

        // Draw Scrollbar
        sBarW = 6; sBarH = ch - 20; sBarX = cx + cw - 10; sBarY = cy + 10;
        // Handle height shrinks with the scroll range but never goes below 15; for sBarH = 280 and
        // maxScroll = 280 it is 280*280/560 = 140. The inner max(1, ...) keeps the divisor above
        // zero.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));
        if (maxScroll > 0) {
            g.method_25294(sBarX, sBarY, sBarX + sBarW, sBarY + sBarH, ShellScreen.C_BDR);
            // The handle travels over the track minus its own height, so at pScr = maxScroll its
            // bottom meets the track end.
            float per = pScr / (float)maxScroll;
            int hndY = sBarY + (int)(per * (sBarH - sHandleH));
            int hndCol = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            g.method_25294(sBarX, hndY, sBarX + sBarW, hndY + sHandleH, hndCol);
        }
    }

    /**
     * Thin wrapper so every card and badge on this page goes through the parent's rounded-box
     * drawing.
     */
    private void drawBoundedBox(class_332 g, int x, int y, int w, int h, int fill, int border) {
        parent.drawPixelRoundedBox(g, x, y, w, h, fill, border);
    }

    @Override public boolean mouseClicked(double mx, double my, int b) {
        // Only the left button is handled. A hit on the track, widened by 4 pixels on each side,
        // starts a drag and jumps the handle to the mouse at once.
        if (b == 0) {
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }
            
            // Consume clicks on the screen's registered hit areas
            for (ShellScreen.Hit h : parent.hits) if (parent.over((int)mx, (int)my, h.x(), h.y(), h.w(), h.h())) { playClick(); return true; }
        }
        return false;
    }
    /**
     * Ends the drag but returns false, so the release stays unconsumed.
     */
    @Override public boolean mouseReleased(double mx, double my, int b) { if (b == 0) isDraggingScrollbar = false; return false; }
    @Override public boolean mouseDragged(double mx, double my, int b, double dx, double dy) {
        // While dragging, the scroll position follows the mouse y only; x and the deltas are
        // ignored.
        if (isDraggingScrollbar) { updateScrollFromMouse(my); return true; }
        return false;
    }
    /**
     * Maps the mouse y to a scroll offset so that the handle's centre sits under the cursor.
     * Example: sBarY = 10, handle 140, track 280, maxScroll 280, my = 150 gives (150 - 10 - 70) /
     * 140 * 280 = 140. The guard skips the update when the handle fills the track, which would
     * divide by zero.
     */
    private void updateScrollFromMouse(double my) {
        if (sBarH > sHandleH && maxScroll > 0) {
            float trackH = sBarH - sHandleH;
            pScr = (int)(((float)(my - sBarY - sHandleH/2.0f) / trackH) * maxScroll);
            pScr = class_3532.method_15340(pScr, 0, maxScroll);
        }
    }
    /**
     * Each wheel notch moves 25 pixels whatever its magnitude, because only the sign of v is used;
     * a positive v scrolls toward the top. The event is always consumed.
     */
    @Override public boolean mouseScrolled(double mx, double my, double h, double v) { pScr -= (int)(Math.signum(v) * 25.0); pScr = class_3532.method_15340(pScr, 0, maxScroll); return true; }

    /**
     * Fixed 55x35 badge with the value centred above a smaller label; two badges 65 pixels apart
     * fit in the 140 pixels reserved at the card's right edge.
     */
    private void drawTechBadge(class_332 g, int x, int y, String value, String label) {
        int bw = 55, bh = 35;
        drawBoundedBox(g, x, y, bw, bh, ShellScreen.C_CARD2, ShellScreen.C_BDR2);
        tc(g, value, x + bw/2, y + 8, ShellScreen.T_W, 1.1f);
        tc(g, label, x + bw/2, y + 24, ShellScreen.T_DIM, 0.55f);
    }

    // ═════════════════════════════════════════════════════════
    // RANKED PASSPORT CARD WITH WINRATE + TOOLTIP HOVER
    // ═════════════════════════════════════════════════════════
    private void drawPassportRankedCard(class_332 g, int x, int y, int w, int h, String format, String fid, int mx, int my, int cy, int ch) {
        // Every value falls back to 0 when no snapshot matches the format, which gives the lowest
        // tier, an empty progress bar, "-" for rank and a streak of 0.
        drawBoundedBox(g, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(g, format.toUpperCase(Locale.ROOT), x + w/2, y + 10, ShellScreen.T_W, 0.9f);
        
        RankedLadderSnapshot s = getSnapshotForFmt(fid);
        int elo = s != null ? s.rankedRating() : 0;
        int wins = s != null ? s.rankedWins() : 0;
        int matches = wins + (s != null ? s.rankedLosses() : 0);
        int streak = s != null ? s.rankedStreak() : 0;
        int rank = s != null ? s.playerRank() : 0;
        
        String tier = getRankTierName(elo);

        // Ball & Global Hover Tooltip logic
        int ballCy = y + 25;
        int ballR = 12;
        // ballX and ballY are the badge's top-left corner; the badge itself is drawn around its
        // centre, one radius further right and down.
        int ballX = x + w/2 - ballR;
        int ballY = ballCy;
        drawRankBadge(g, ballX + ballR, ballCy + ballR, ballR, tier);
        
        // The y check against the viewport keeps a badge scrolled out of the clipped area from
        // setting the hover. When several cards match, the last one drawn wins.
        if (my >= cy && my <= cy + ch && parent.over(mx, my, ballX, ballY, ballR*2, ballR*2)) {
            hoveredEloFid = fid;
            hoveredEloX = mx;
            hoveredEloY = my + 10; // Mouse y + offset
        }

        // Big Elo
        tc(g, "" + elo, x + w/2, y + 55, ShellScreen.T_W, 1.2f);
        
        // Pulse Dot
        int pulseC = matches > 0 ? ShellScreen.A_GREEN : ShellScreen.T_DIM;
        // Marker beside the rating: "~" in green once the ladder has any match, "-" in dim text
        // otherwise.
        t(g, matches > 0 ? "~" : "-", x + w/2 + 25, y + 55, pulseC, 1.0f);
        
        // Tier Text
        tc(g, tier.toUpperCase(Locale.ROOT), x + w/2, y + 70, eloTierColor(elo), 0.7f);

        // Stats: Matches & Winrate (Side by side)
        int wr = matches == 0 ? 0 : Math.round((wins * 100f) / matches);
        // The card is split into two halves, with each column's text centred at a quarter and at
        // three quarters of the width.
        int halfW = w / 2;
        tc(g, Translations.translatePlain("gui.profile.card.matches"), x + halfW/2, y + 85, ShellScreen.T_DIM, 0.55f);
        tc(g, Translations.translatePlain("gui.profile.card.winrate"), x + halfW + halfW/2, y + 85, ShellScreen.T_DIM, 0.55f);
        tc(g, "" + matches, x + halfW/2, y + 95, ShellScreen.T_W, 0.8f);
        tc(g, wr + "%", x + halfW + halfW/2, y + 95, ShellScreen.A_PUR, 0.8f);

        // ELO Progress Bar
        int prevTier = prevTierElo(elo);
        int nxtTier = nextTierElo(elo);
        // Fraction of the way from the current tier floor to the next threshold, clamped to 0..1.
        // Example: 1000 lies between 800 and 1200, so 0.5. A rating of 3000 gives 200/700, about
        // 0.29, and anything from 3500 up stays full.
        float per = nxtTier > prevTier ? class_3532.method_15363((float)(elo - prevTier) / (nxtTier - prevTier), 0f, 1f) : 1f;
        int pbY = y + 115;
        tc(g, Translations.translatePlain("gui.profile.card.progress", elo, nxtTier), x + w/2, pbY - 8, ShellScreen.T_DIM, 0.5f);
        int pbW = w - 20;
        g.method_25294(x + 10, pbY, x + 10 + pbW, pbY + 4, ShellScreen.C_BASE);
        // Fill width is truncated, so a small fraction on a narrow bar can round to zero and skip
        // the fill and its highlight line.
        int filled = (int)(pbW * per);
        if (filled > 0) {
            g.method_25294(x + 10, pbY, x + 10 + filled, pbY + 4, eloTierColor(elo));
            g.method_25294(x + 10, pbY, x + 10 + filled, pbY + 1, ShellScreen.argb(50, 255, 255, 255));
        }
        
        // Rank & Streak
        t(g, rank > 0 ? "#" + rank : "-", x + w - 35, pbY + 8, ShellScreen.A_GOLD, 0.55f);
        // Positive streaks get an explicit "+", while zero and negative values print as they are,
        // the minus sign included.
        String streakStr = streak > 0 ? "+" + streak : String.valueOf(streak);
        t(g, Translations.translatePlain("gui.profile.card.streak", streakStr), x + 10, pbY + 8, ShellScreen.T_DIM, 0.55f);
    }

    // ═════════════════════════════════════════════════════════
    // CASUAL TRACKER
    // ═════════════════════════════════════════════════════════
    private void drawCasualTrackerCard(class_332 g, int x, int y, int w, int h, String format, String fid) {
        // Shows only the casual win count for the format, which is 0 when no casual snapshot
        // matches.
        drawBoundedBox(g, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(g, format, x + w/2, y + 10, ShellScreen.A_PUR, 0.8f);
        
        int wins = getCasualWinsForFmt(fid);

        tc(g, Translations.translatePlain("gui.profile.casual.wins"), x + w/2, y + 50, ShellScreen.T_DIM, 0.6f);
        tc(g, Translations.translatePlain("gui.profile.casual.win_prefix", wins), x + w/2, y + 25, ShellScreen.A_GREEN, 1.4f);
    }

    // ═════════════════════════════════════════════════════════
    // MONOTYPE MASTERY
    // ═════════════════════════════════════════════════════════
    private void drawMonotypeMastery(class_332 g, int x, int y, int w, int h) {
        drawBoundedBox(g, x, y, w, h, ShellScreen.C_CARD, ShellScreen.C_BDR);
        
        String[] types = {Translations.translatePlain("gui.profile.type.normal"), Translations.translatePlain("gui.profile.type.fire"), Translations.translatePlain("gui.profile.type.water"), Translations.translatePlain("gui.profile.type.grass"), Translations.translatePlain("gui.profile.type.electric"), Translations.translatePlain("gui.profile.type.ice"), Translations.translatePlain("gui.profile.type.fighting"), Translations.translatePlain("gui.profile.type.poison"), Translations.translatePlain("gui.profile.type.ground"), Translations.translatePlain("gui.profile.type.flying"), Translations.translatePlain("gui.profile.type.psychic"), Translations.translatePlain("gui.profile.type.bug"), Translations.translatePlain("gui.profile.type.rock"), Translations.translatePlain("gui.profile.type.ghost"), Translations.translatePlain("gui.profile.type.dragon"), Translations.translatePlain("gui.profile.type.dark"), Translations.translatePlain("gui.profile.type.steel"), Translations.translatePlain("gui.profile.type.fairy")};
        // Type ids used to look up monotype wins.
        String[] typeIds = {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"};
        // types, typeIds and typeColors are parallel 18-entry arrays. The loop index also picks
        // the sprite column, so all four must keep the same type order.
        int[] typeColors = {
            ShellScreen.argb(255, 168, 168, 120), ShellScreen.argb(255, 240, 128, 48), ShellScreen.argb(255, 104, 144, 240), 
            ShellScreen.argb(255, 120, 200, 80), ShellScreen.argb(255, 248, 208, 48), ShellScreen.argb(255, 152, 216, 216), 
            ShellScreen.argb(255, 192, 48, 40), ShellScreen.argb(255, 160, 64, 160), ShellScreen.argb(255, 224, 192, 104), 
            ShellScreen.argb(255, 168, 144, 240), ShellScreen.argb(255, 248, 88, 136), ShellScreen.argb(255, 168, 184, 32), 
            ShellScreen.argb(255, 184, 160, 56), ShellScreen.argb(255, 112, 88, 152), ShellScreen.argb(255, 112, 56, 248), 
            ShellScreen.argb(255, 112, 88, 72), ShellScreen.argb(255, 184, 184, 208), ShellScreen.argb(255, 238, 153, 172)
        };
        
        // Render Type Icons in a 9x2 grid
        int colCount = 9;
        // With w = 900 each cell is 100 wide and 55 high; type 10 lands in column 1 of row 1.
        int rowCount = 2;
        int cellW = w / colCount;
        int cellH = h / rowCount;
        
        // Icons sit 5 pixels above the cell centre to leave room for the label at +16 and the win
        // count at +24 below them.
        for (int t = 0; t < 18; t++) {
            int tx = x + (t % colCount) * cellW + cellW/2;
            int ty = y + (t / colCount) * cellH + cellH/2 - 5;
            
            int wins = ClientState.getMonotypeWins(typeIds[t]);
            boolean earned = wins > 0;
            int color = earned ? typeColors[t] : ShellScreen.argb(80,40,40,50);
            
            // Draw Glow Background if earned
            if (earned) {
                // Glow is a 15-radius disc in the type's own RGB at alpha 40, extracted from the
                // opaque ARGB colour by shifting out each channel.
                fillCircle(g, tx, ty, 15f, ShellScreen.argb(40, (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF));
            }
            
            // Draw Cobblemon Type Icon Sprite
            // Icons are stored in a 288x16 spritesheet, each 16x16 pixels
            class_2960 typesTex = class_2960.method_60655("cobblemon", "textures/gui/types.png");
            // The shader colour dims types without wins to 30 percent brightness; it is reset
            // right after the icon so later text and boxes are not tinted.
            g.method_51422(earned ? 1f : 0.3f, earned ? 1f : 0.3f, earned ? 1f : 0.3f, 1f); // Brightness based on earned
            // Sprite index for 'normal' is 0, 'fire' is 1, etc.
            // u = index * 16.0
            g.method_25290(typesTex, tx - 8, ty - 8, t * 16, 0, 16, 16, 288, 16);
            g.method_51422(1f, 1f, 1f, 1f); // Reset shader color
            
            // Draw Label
            tc(g, types[t].toUpperCase(Locale.ROOT), tx, ty + 16, earned ? ShellScreen.T_DIM : ShellScreen.argb(255, 80, 80, 80), 0.5f);
            
            // Draw Win Count Label
            if (earned) {
                tc(g, Translations.translatePlain("gui.profile.monotype.wins", wins), tx, ty + 24, ShellScreen.A_GREEN, 0.6f);
            }
        }
    }

    // ═════════════════════════════════════════════════════════
    // HELPERS
    // ═════════════════════════════════════════════════════════
    /** Saison en cours, en jours écoulés depuis le début. */
    private int getSeasonDays() {
        // Whole days since the season start, rounded down: 36 hours gives 1. A start time of 0 or
        // below shows 0 days.
        long start = ClientState.getCurrentSeasonStartedAtMs();
        return start > 0 ? (int)((System.currentTimeMillis() - start) / 86400000L) : 0;
    }

    /**
     * Starts from a fallback skin texture and swaps in the local player's skin from the player
     * list entry when both the player and the entry exist. The 8x8 face is scaled by size / 8
     * (8.75 for 70) under a pushed matrix, which is popped afterwards so the scale does not leak
     * into later drawing.
     */
    private void drawPlayerHead(class_332 g, int x, int y, int size) {
        class_2960 skinTexture = class_1068.method_4649();
        UUID uuid = client.field_1724 != null ? client.field_1724.method_5667() : null;
        if (uuid != null && client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(uuid);
            if (entry != null) skinTexture = entry.method_52810().comp_1626();
        }
        float scale = size / 8f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1f);
        // Face region at (8, 8) of the 64x64 skin, then the hat overlay at (40, 8) drawn over it
        // at the same spot.
        g.method_25290(skinTexture, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        g.method_25290(skinTexture, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        g.method_51448().method_22909();
    }

    /**
     * Filled disc built from one-pixel rows: each row's half-width is sqrt(r² - dy²), rounded. For
     * r = 15 and dy = 9 it is 12, covering cx - 12 through cx + 12; the +1 makes the right and
     * bottom edges inclusive.
     */
    private void fillCircle(class_332 g, int cx, int cy, float r, int c) {
        int ri = Math.round(r);
        for (int dy = -ri; dy <= ri; dy++) {
            int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            g.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, c);
        }
    }

    /**
     * Chooses a Cobblemon ball item by substring on the lowercased tier name; the checks run in
     * order, so the first word found wins, and a name with none of them uses poke_ball.
     */
    private void drawRankBadge(class_332 g, int cx, int cy, float radius, String tierName) {
        String t = tierName.toLowerCase(Locale.ROOT);
        String ballItemId = "poke_ball";
        if (t.contains("premier")) ballItemId = "premier_ball";
        else if (t.contains("great")) ballItemId = "great_ball";
        else if (t.contains("ultra")) ballItemId = "ultra_ball";
        else if (t.contains("quick")) ballItemId = "quick_ball";
        else if (t.contains("luxury")) ballItemId = "luxury_ball";
        else if (t.contains("cherish")) ballItemId = "cherish_ball";
        else if (t.contains("master")) ballItemId = "master_ball";

        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", ballItemId));
        if (item != null) {
            // The item is drawn 2.5 radii wide and centred on (cx, cy); radius 12 gives 30 pixels,
            // a scale of 1.875 over the 16-pixel item, inside a pushed and popped matrix.
            float targetSize = radius * 2.5f;
            float scale = targetSize / 16f;
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx - targetSize/2f, cy - targetSize/2f, 0);
            g.method_51448().method_22905(scale, scale, 1f);
            g.method_51427(new class_1799(item), 0, 0);
            g.method_51448().method_22909();
        } else {
            // When the lookup gives null, a grey disc of the given radius is drawn instead, using
            // the same row method as fillCircle.
            int ri = Math.round(radius);
            for (int dy = -ri; dy <= ri; dy++) {
                int dx = (int) Math.round(Math.sqrt(radius * radius - dy * dy));
                g.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, ShellScreen.argb(255, 100,100,100));
            }
        }
    }

    /**
     * Two passes over the ranked snapshots: first an exact, case-insensitive match on
     * "<format>_ranked", then the first ladder id that merely contains the format, such as
     * "doubles_ranked_s2". fmtShort must be lowercase for either pass to match. Returns null when
     * the list is null or nothing matches.
     */
    private RankedLadderSnapshot getSnapshotForFmt(String fmtShort) {
        if (ClientState.getRankedSnapshots() != null) {
            String fullId = fmtShort + "_ranked";
            for (RankedLadderSnapshot snap : ClientState.getRankedSnapshots()) {
                if (snap.ladderId() != null && snap.ladderId().toLowerCase(Locale.ROOT).equals(fullId)) return snap;
            }
            for (RankedLadderSnapshot snap : ClientState.getRankedSnapshots()) {
                if (snap.ladderId() != null && snap.ladderId().toLowerCase(Locale.ROOT).contains(fmtShort)) return snap;
            }
        }
        return null;
    }

    /**
     * Same two-pass lookup as getSnapshotForFmt, keyed on "<format>_casual" and then on
     * containment, returning that snapshot's casual wins or 0.
     */
    private int getCasualWinsForFmt(String fmtShort) {
        if (ClientState.getCasualSnapshots() != null) {
            String fullId = fmtShort + "_casual";
            for (CasualLadderSnapshot snap : ClientState.getCasualSnapshots()) {
                if (snap.formatId() != null && snap.formatId().toLowerCase(Locale.ROOT).equals(fullId)) return snap.casualWins();
            }
            for (CasualLadderSnapshot snap : ClientState.getCasualSnapshots()) {
                if (snap.formatId() != null && snap.formatId().toLowerCase(Locale.ROOT).contains(fmtShort)) return snap.casualWins();
            }
        }
        return 0;
    }

    /**
     * Tiers are 400-point bands checked from the top down, so 1750 returns the quick tier. Zero,
     * negative and sub-400 ratings all map to the poke tier.
     */
    private String getRankTierName(int elo) {
        if (elo == 0) return Translations.translatePlain("gui.profile.tier.poke");
        if (elo >= 2800) return Translations.translatePlain("gui.profile.tier.master");
        if (elo >= 2400) return Translations.translatePlain("gui.profile.tier.cherish");
        if (elo >= 2000) return Translations.translatePlain("gui.profile.tier.luxury");
        if (elo >= 1600) return Translations.translatePlain("gui.profile.tier.quick");
        if (elo >= 1200) return Translations.translatePlain("gui.profile.tier.ultra");
        if (elo >= 800) return Translations.translatePlain("gui.profile.tier.great");
        if (elo >= 400) return Translations.translatePlain("gui.profile.tier.premier");
        return Translations.translatePlain("gui.profile.tier.poke");
    }
    /**
     * Uses the same band limits as getRankTierName. A rating of exactly 0 gets a darker grey than
     * 1 to 399, which fall through to the last colour.
     */
    private int eloTierColor(int rating) {
        if (rating == 0) return ShellScreen.argb(255,100,100,100);
        if (rating >= 2800) return ShellScreen.argb(255,215,198,50);
        if (rating >= 2400) return ShellScreen.argb(255,215,165,28);
        if (rating >= 2000) return ShellScreen.argb(255,55,158,210);
        if (rating >= 1600) return ShellScreen.argb(255,65,175,192);
        if (rating >= 1200) return ShellScreen.argb(255,182,140,14);
        if (rating >= 800)  return ShellScreen.argb(255,118,126,148);
        if (rating >= 400)  return ShellScreen.argb(255,162,80,12);
        return 0xFFAAAAAA;
    }
    /**
     * First threshold above the rating: 0 and 399 both give 400, 1750 gives 2000, and 2800 or more
     * gives the cap of 3500 used by the progress bar.
     */
    private int nextTierElo(int rating) {
        if (rating == 0) return 400;
        for (int t : new int[]{400,800,1200,1600,2000,2400,2800}) if (rating < t) return t;
        return 3500;
    }
    /**
     * Highest threshold at or below the rating, for example 1750 gives 1600; anything under 400
     * gives 0, the start of the progress bar.
     */
    private int prevTierElo(int rating) {
        if (rating == 0) return 0;
        for (int t : new int[]{2800,2400,2000,1600,1200,800,400}) if (rating >= t) return t;
        return 0;
    }

    private void playClick() {
        // Any exception while building or playing the sound is swallowed, so a missing sound
        // cannot break click handling.
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch(Exception e){}
    }
}
