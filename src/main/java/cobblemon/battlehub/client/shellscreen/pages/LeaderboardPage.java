/*
 * Draws a scrollable leaderboard table for one of three battle formats and handles clicks,
 * scrollbar drags and wheel scrolling on it. Each frame, render rebuilds this page's click regions
 * in the parent's shared hits list and recomputes maxScroll and the scrollbar geometry into
 * fields. mouseClicked, mouseDragged and updateScrollFromMouse then read those fields, so input
 * acts on the layout of the last drawn frame. Each entry is a pipe-separated string that is parsed
 * into a name, points, a win-loss record, an optional UUID and skin texture data. While
 * ClientState reports a profile being viewed, no format or profile hits are added, and clicks,
 * drags and scrolls are declined.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.RequestUserProfilePacket;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class LeaderboardPage extends AbstractShellPage {

    /**
     * Selected format key. It is set from the suffix of an lb_fmt_ hit id, and those ids are built
     * only from the three entries of fmts.
     */
    private String lbFmt = "singles";
    /**
     * Scroll offset of the row list in pixels, kept within [0, maxScroll] by render, wheel
     * scrolling and dragging.
     */
    private int lbScr = 0;
    /**
     * Recomputed on every render. Zero means the rows fit, which hides the scrollbar and disables
     * clicks on it.
     */
    private int maxScroll = 0;

    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track and handle geometry from the last render, kept for hit testing and drag math
     * in the mouse handlers.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public LeaderboardPage(ShellScreen parent) {
        super(parent);
    }

    @Override
    public void onOpen() {
        // Only scroll and drag state are reset, so the previously chosen format stays selected
        // when the page reopens.
        this.lbScr = 0;
        this.isDraggingScrollbar = false;
    }

    /**
     * Maps both corners of the GUI rectangle through the current matrix, so translated or scaled
     * content is clipped correctly, and multiplies by the window scale. The lower corner's scaled
     * y is subtracted from mc.method_22683().method_4506() to give a bottom-origin box, and
     * negative values clamp to 0. Example: scale 2, corners (10,20) and (110,70), value 480 gives
     * x=20, y=340, w=200, h=100.
     */
    private void enablePerfectScissor(class_332 g, int gLeft, int gTop, int gW, int gH) {
        class_310 mc = class_310.method_1551();
        double scale = mc.method_22683().method_4495();
        Matrix4f mat = g.method_51448().method_23760().method_23761();
        Vector4f vec1 = new Vector4f(gLeft, gTop, 0, 1.0f).mul(mat);
        Vector4f vec2 = new Vector4f(gLeft + gW, gTop + gH, 0, 1.0f).mul(mat);
        int x = (int) Math.round(vec1.x() * scale);
        int y = (int) Math.round(mc.method_22683().method_4506() - (vec2.y() * scale));
        int w = (int) Math.round((vec2.x() - vec1.x()) * scale);
        int h = (int) Math.round((vec2.y() - vec1.y()) * scale);
        com.mojang.blaze3d.systems.RenderSystem.enableScissor(Math.max(0, x), Math.max(0, y), Math.max(0, w), Math.max(0, h));
    }

    @Override
    public void render(class_332 g, int mx, int my, float pt, int x, int y, int w, int h) {
        // Removes the regions this page added on the previous frame before adding new ones.
        // Without this the list would grow every frame, and rows at old scroll positions would
        // still catch clicks.
        parent.hits.removeIf(c -> c.id().startsWith("view_profile_") || c.id().startsWith("lb_fmt_"));

        boolean isProfileOpen = ClientState.getViewingProfile() != null;

        // Cup icon
        int cx = x + 8, cy = y + 10;
        g.method_25294(cx, cy + 2, cx + 1, cy + 8, ShellScreen.A_GOLD);
        g.method_25294(cx + 1, cy + 8, cx + 9, cy + 9, ShellScreen.A_GOLD);
        g.method_25294(cx + 9, cy + 2, cx + 10, cy + 8, ShellScreen.A_GOLD);
        g.method_25294(cx + 2, cy + 4, cx + 3, cy + 8, ShellScreen.A_GOLD);
        g.method_25294(cx + 4, cy + 1, cx + 5, cy + 8, ShellScreen.A_GOLD);
        g.method_25294(cx + 7, cy + 4, cx + 8, cy + 8, ShellScreen.A_GOLD);

        this.t(g, Translations.translatePlain("gui.leaderboard.title"), x + 22, y + 10, ShellScreen.T_W, 1.0f);
        this.t(g, Translations.translatePlain("gui.leaderboard.subtitle", ClientState.getCurrentSeasonName()), x + 22, y + 25, ShellScreen.T_DIM, 0.7f);

        String[] fmts = {"singles", "doubles", "triples"};
        String[] titles = {
                Translations.translatePlain("gui.leaderboard.format.singles"),
                Translations.translatePlain("gui.leaderboard.format.doubles"),
                Translations.translatePlain("gui.leaderboard.format.triples")
        };
        int fx = x + 8;

        for (int i = 0; i < 3; i++) {
            boolean on = fmts[i].equals(this.lbFmt);
            // The label's text width is scaled by 0.75 * 1.25, and 20 is added for padding.
            // Example: width 40 gives round(37.5) = 38, so the button is 58 wide.
            int bw = Math.round(this.textRenderer.method_1727(titles[i]) * 0.75f * 1.25f) + 20;
            int bg = on ? ShellScreen.argb(80, 0, 255, 255) : ShellScreen.C_CARD;
            int bd = on ? ShellScreen.A_PUR : ShellScreen.C_BDR;

            parent.drawPixelRoundedBox(g, fx, y + 40, bw, 22, bg, bd);
            // Format tabs stay visible but cannot be clicked while a profile is open.
            if (!isProfileOpen) {
                parent.hits.add(new ShellScreen.Hit("lb_fmt_" + fmts[i], fx, y + 40, bw, 22));
            }
            this.tc(g, titles[i], fx + bw / 2, y + 47, on ? ShellScreen.T_W : ShellScreen.T_DIM, 0.75f);
            fx += bw + 8;
        }

        int tableY = y + 70;
        // The table fills the page height minus 90. Its first 31 pixels are the header, and rows
        // scroll in the area between listTopY and listBottomY.
        int tableH = h - 90;
        int headerHeight = 31;
        int listTopY = tableY + headerHeight;
        int listBottomY = tableY + tableH;

        parent.drawPixelRoundedBox(g, x + 8, tableY, w - 16, tableH, ShellScreen.C_BASE, ShellScreen.C_BDR);
        parent.drawTopRoundedBox(g, x + 8, tableY, w - 16, headerHeight - 1, ShellScreen.C_CARD, ShellScreen.C_BDR);
        g.method_25294(x + 8, tableY + headerHeight - 1, x + w - 8, tableY + headerHeight, ShellScreen.C_BDR);

        this.t(g, Translations.translatePlain("gui.leaderboard.header.rank"), x + 22, tableY + 10, ShellScreen.T_DIM, 0.7f);
        this.t(g, Translations.translatePlain("gui.leaderboard.header.player"), x + 70, tableY + 10, ShellScreen.T_DIM, 0.7f);

        int ptsX = x + w - 110;
        int winX = x + w - 45;
        this.tc(g, Translations.translatePlain("gui.leaderboard.header.points"), ptsX, tableY + 10, ShellScreen.T_DIM, 0.7f);
        this.tc(g, Translations.translatePlain("gui.leaderboard.header.winrate"), winX, tableY + 10, ShellScreen.T_DIM, 0.7f);

        List<String> entries = this.getSmartLeaderboardEntries(this.lbFmt);
        String myName = ClientState.getPlayerName();

        int rowH = 34;
        // Example: 10 entries take 340 pixels. If tableH is 200, listH is 169 and maxScroll is
        // 171.
        int contentH = (entries != null ? entries.size() : 0) * rowH;
        int listH = tableH - headerHeight;
        this.maxScroll = Math.max(0, contentH - listH);

        // Clamping here keeps the offset valid after the entry list shrinks or the window is
        // resized.
        this.lbScr = class_3532.method_15340(this.lbScr, 0, this.maxScroll);

        int startY = listTopY - this.lbScr;
        // Rows are clipped to the list area, inset one pixel from each side of the table border.
        this.enablePerfectScissor(g, x + 9, listTopY, w - 18, listH);

        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                int iy = startY + (i * rowH);

                String row = entries.get(i);
                // Row layout is name|points|W-L|uuid|texture value|texture signature. Missing
                // fields become "?" for points and "0-0" for the record. Example: "Ash|1450
                // Elo|12-4" gives points "1450", 12 wins and 4 losses.
                String[] d = row.split("\\|");
                String pName = d.length > 0 ? d[0].trim() : row;
                String pPts = d.length > 1 ? d[1].replace("Elo", "").trim() : "?";
                String pWl = d.length > 2 ? d[2].trim() : "0-0";

                UUID uuid = null;
                String texVal = "", texSig = "";

                // A malformed UUID leaves uuid null, so the head drawing falls back to the default
                // skin.
                try {
                    if (d.length > 3) {
                        uuid = UUID.fromString(d[3].trim());
                    }
                } catch (Exception ignored) {
                }
                if (d.length > 4) {
                    texVal = d[4].trim();
                }
                if (d.length > 5) {
                    texSig = d[5].trim();
                }

                // Text that cannot be parsed, such as "?", counts as 1000 for the tier label,
                // while the points column still shows the raw text.
                int elo = this.pInt(pPts, 1000);
                String[] wlData = pWl.split("-");
                int wins = this.pInt(wlData.length > 0 ? wlData[0] : "0", 0);
                int losses = this.pInt(wlData.length > 1 ? wlData[1] : "0", 0);
                // No games played gives 0% and avoids dividing by zero. Example: 12-4 gives
                // round(1200 / 16) = 75.
                int wr = (wins + losses == 0) ? 0 : Math.round((wins * 100.0f) / (wins + losses));

                // Only the displayed name is compared, so the local player's row is matched by
                // name and not by UUID.
                boolean isMe = pName.equals(myName);
                // A row is hovered only if it overlaps the visible list and the cursor lies on its
                // visible part. This keeps rows clipped by the scissor from reacting outside the
                // list area.
                boolean hov = (iy + rowH > listTopY) && (iy < listBottomY) && !isProfileOpen
                        && mx >= x + 8 && mx < x + w - 8 && my >= Math.max(iy, listTopY) && my < Math.min(iy + rowH, listBottomY);

                // The local player's row is always tinted. Other rows alternate between a faint
                // stripe and transparent.
                int bg = isMe ? ShellScreen.argb(100, 0, 220, 255)
                        : (i % 2 == 0 ? ShellScreen.argb(50, 26, 22, 36) : ShellScreen.argb(0, 0, 0, 0));
                // Hover replaces the stripe colour but never the local player's highlight.
                if (hov && !isMe) {
                    bg = ShellScreen.argb(100, 100, 100, 120);
                }

                g.method_25294(x + 9, iy, x + w - 9, iy + rowH, bg);
                if (isMe) {
                    g.method_25294(x + 9, iy, x + 12, iy + rowH, ShellScreen.A_PUR);
                }

                // The rank shown is the list index plus one, so it depends on the order in which
                // the entries arrive.
                this.t(g, Translations.translatePlain("gui.leaderboard.position", (i + 1)), x + 20, iy + 12, ShellScreen.T_DIM, 0.8f);

                int hx = x + 45;
                int hy = iy + 6;

                parent.drawPixelRoundedBox(g, hx - 2, hy - 2, 24, 24, ShellScreen.C_BASE, ShellScreen.C_BDR);
                this.drawLeaderboardHead(g, hx + 2, hy + 2, 16, uuid, pName, texVal, texSig);

                this.t(g, pName, x + 75, iy + 8, isMe ? ShellScreen.A_PUR : ShellScreen.T_W, 0.9f);

                // The profile button appears only on a hovered row of another player. Its hit
                // region exists only for the frame in which it was drawn.
                if (hov && !isMe) {
                    int btnX = x + 180;
                    int btnY = iy + 7;
                    boolean btnHov = mx >= btnX && mx < btnX + 50 && my >= btnY && my < btnY + 20;

                    parent.drawPixelRoundedBox(g, btnX, btnY, 50, 20, btnHov ? ShellScreen.C_CARD : ShellScreen.C_CARD2, ShellScreen.A_PUR);

                    this.tc(g, Translations.translatePlain("gui.leaderboard.profile_button"), btnX + 25, btnY + 7, ShellScreen.T_W, 0.6f);
                    // The hit id carries the player name, and mouseClicked recovers it by removing
                    // the prefix.
                    parent.hits.add(new ShellScreen.Hit("view_profile_" + pName, btnX, btnY, 50, 20));
                }

                this.t(g, this.getRankTierName(elo), x + 75, iy + 20, ShellScreen.T_DIM, 0.65f);
                this.tc(g, pPts, ptsX, iy + 12, ShellScreen.T_W, 0.9f);
                this.tc(g, wr + "%", winX, iy + 12, ShellScreen.T_DIM, 0.8f);
            }
        }

        // This message is drawn while the scissor is still active, so it is clipped to the list
        // area.
        if (entries == null || entries.isEmpty()) {
            this.tc(g, Translations.translatePlain("gui.leaderboard.empty"), x + w / 2, y + 150, ShellScreen.T_DIM, 0.8f);
        }

        com.mojang.blaze3d.systems.RenderSystem.disableScissor();

        // The geometry is stored even when the scrollbar is not drawn, but mouseClicked and
        // updateScrollFromMouse ignore it while maxScroll is 0.
        sBarW = 6;
        sBarH = tableH - 40;
        sBarX = x + w - 16;
        sBarY = tableY + 35;

        // The handle length is sBarH squared divided by (sBarH + maxScroll), with a minimum of 15.
        // Example: sBarH 160 and maxScroll 171 give 25600 / 331 = 77.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(g, sBarX, sBarY, sBarW, sBarH, ShellScreen.argb(50, 0, 0, 0), ShellScreen.C_BDR);
            float scrollPct = (float) lbScr / maxScroll;
            // The handle moves across the track length minus its own height, in proportion to
            // lbScr / maxScroll.
            int handleY = sBarY + (int) (scrollPct * (sBarH - sHandleH));
            int barColor = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(g, sBarX, handleY, sBarW, sHandleH, barColor, barColor);
        }
    }

    /**
     * Looks up the plain format key, then the key with "_ranked" appended, and for triples a
     * series of alternative keys. It returns the first non-empty list it finds. Otherwise it
     * returns the result of the last lookup, which may be null or empty, and render handles both
     * cases.
     */
    private List<String> getSmartLeaderboardEntries(String uiFormat) {
        List<String> entries = ClientState.getLeaderboardEntriesForFormat(uiFormat);
        if (entries != null && !entries.isEmpty()) {
            return entries;
        }
        entries = ClientState.getLeaderboardEntriesForFormat(uiFormat + "_ranked");
        if (entries != null && !entries.isEmpty()) {
            return entries;
        }
        if (uiFormat.equals("triples")) {
            for (String k : new String[]{"trio_ranked", "trio", "trios", "trios_ranked", "triple", "triple_ranked", "3v3", "3v3_ranked", "triples_ranked"}) {
                entries = ClientState.getLeaderboardEntriesForFormat(k);
                if (entries != null && !entries.isEmpty()) {
                    return entries;
                }
            }
        }
        return entries;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the primary button is handled.
        if (btn != 0) {
            return false;
        }

        if (ClientState.getViewingProfile() != null) {
            return false;
        }

        // Scrollbar Click
        if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
            // The clickable strip is 4 pixels wider than the track on each side. A click starts a
            // drag and jumps the scroll to the cursor at once.
            isDraggingScrollbar = true;
            updateScrollFromMouse(my);
            return true;
        }

        // Hits come from the last render, and the first matching region handles the click.
        for (ShellScreen.Hit hit : parent.hits) {
            if (hit.id().startsWith("lb_fmt_") && parent.over((int) mx, (int) my, hit.x(), hit.y(), hit.w(), hit.h())) {
                this.playClick();
                // Switching format goes back to the top of the list.
                this.lbFmt = hit.id().replace("lb_fmt_", "");
                this.lbScr = 0;
                return true;
            }
            if (hit.id().startsWith("view_profile_") && parent.over((int) mx, (int) my, hit.x(), hit.y(), hit.w(), hit.h())) {
                this.playClick();
                String viewPlayer = hit.id().replace("view_profile_", "");
                // A click on the local player's own name sends no profile request but is still
                // consumed.
                if (!viewPlayer.equals(ClientState.getPlayerName())) {
                    ClientPlayNetworking.send(new RequestUserProfilePacket(viewPlayer));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        if (btn == 0) {
            // Returns false so that other handlers still receive the release.
            isDraggingScrollbar = false;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (isDraggingScrollbar && ClientState.getViewingProfile() == null) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double my) {
        // Guards against a track with no travel room and against dividing by zero.
        if (sBarH <= sHandleH || maxScroll <= 0) return;
        // Places the handle's centre under the cursor. Example: sBarY 100, handle 77, track 160,
        // cursor at 150 gives relativeY 11.5 over a range of 83, so the list scrolls 0.139 of
        // maxScroll.
        float relativeY = (float) (my - sBarY - sHandleH / 2.0f);
        float trackRange = sBarH - sHandleH;
        float percent = relativeY / trackRange;
        this.lbScr = (int) (percent * maxScroll);
        this.lbScr = class_3532.method_15340(this.lbScr, 0, maxScroll);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (ClientState.getViewingProfile() != null) return false;
        // Each wheel notch scrolls exactly one row height of 34 pixels, whatever the wheel's
        // magnitude.
        this.lbScr -= (int) (Math.signum(verticalAmount) * 34.0);
        this.lbScr = class_3532.method_15340(this.lbScr, 0, this.maxScroll);
        return true;
    }

    /**
     * Finds the skin in three steps. It first asks this.client.method_1562() for an entry under
     * the uuid, then builds a profile carrying the row's textures property and resolves it through
     * method_1582, and finally falls back to class_1068.method_4649().
     */
    private void drawLeaderboardHead(class_332 g, int x, int y, int s, UUID uuid, String name, String texVal, String texSig) {
        class_2960 skin = null;
        if (uuid != null && this.client.method_1562() != null) {
            class_640 info = this.client.method_1562().method_2871(uuid);
            if (info != null) {
                skin = info.method_52810().comp_1626();
            }
        }

        if (skin == null && uuid != null && texVal != null && !texVal.isEmpty()) {
            com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(uuid, name);
            profile.getProperties().put("textures", new com.mojang.authlib.properties.Property("textures", texVal, texSig));
            skin = class_310.method_1551().method_1582().method_52862(profile).comp_1626();
        }

        if (skin == null) {
            skin = class_1068.method_4649();
        }

        // A scale of s / 8 makes each 8x8 region fill s pixels. Example: s = 16 gives a scale of
        // 2.
        float scale = s / 8.0f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1.0f);
        // Draws the 8x8 region at (8,8) of the 64x64 texture, then the region at (40,8) over it.
        // The push and pop around the two draws restore the matrix afterwards.
        g.method_25290(skin, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        g.method_25290(skin, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        g.method_51448().method_22909();
    }

    /**
     * Any parse failure returns the fallback, so malformed numbers never interrupt rendering.
     */
    private int pInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Tiers rise every 400 points from 400 up to 2800. Example: 1450 is at least 1200 but below
     * 1600, so it gets the ultra tier.
     */
    private String getRankTierName(int elo) {
        if (elo >= 2800) {
            return Translations.translatePlain("gui.profile.tier.master");
        }
        if (elo >= 2400) {
            return Translations.translatePlain("gui.profile.tier.cherish");
        }
        if (elo >= 2000) {
            return Translations.translatePlain("gui.profile.tier.luxury");
        }
        if (elo >= 1600) {
            return Translations.translatePlain("gui.profile.tier.quick");
        }
        if (elo >= 1200) {
            return Translations.translatePlain("gui.profile.tier.ultra");
        }
        if (elo >= 800) {
            return Translations.translatePlain("gui.profile.tier.great");
        }
        if (elo >= 400) {
            return Translations.translatePlain("gui.profile.tier.premier");
        }
        return Translations.translatePlain("gui.profile.tier.poke");
    }

    /**
     * Any exception while playing the click sound is ignored, so the click is still handled.
     */
    private void playClick() {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(
                    class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")),
                    1.0f));
        } catch (Exception ignored) {
        }
    }
}
