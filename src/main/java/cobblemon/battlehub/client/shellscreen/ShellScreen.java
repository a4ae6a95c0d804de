package cobblemon.battlehub.client.shellscreen;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.components.ChatComponent;
import cobblemon.battlehub.client.shellscreen.components.SidebarComponent;
import cobblemon.battlehub.client.shellscreen.pages.HistoryPage;
import cobblemon.battlehub.client.shellscreen.pages.LeaderboardPage;
import cobblemon.battlehub.client.shellscreen.pages.MissionsPage;
import cobblemon.battlehub.client.shellscreen.pages.PlayPage;
import cobblemon.battlehub.client.shellscreen.pages.ProfilePage;
import cobblemon.battlehub.client.shellscreen.pages.ShopPage;
import cobblemon.battlehub.client.shellscreen.pages.SpectatePage;
import cobblemon.battlehub.client.shellscreen.pages.TournamentsPage;
import cobblemon.battlehub.network.RespondUserProfilePacket;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * The hub: a frame of fixed virtual size W x H, scaled by gS to fit the window and centred in it,
 * holding the current page, the sidebar bar at the bottom, the news tab in the top strip, the chat
 * panel and, while one is being viewed, another player's profile. Everything is drawn in virtual
 * coordinates under a gS scale; mouse input is divided by gS before it reaches the parts.
 */
public class ShellScreen extends class_437 {
    /**
     * Each name must equal a "page_" hit id after its prefix. Page.valueOf maps the hit to the
     * page and throws on a name that is not here.
     */
    public enum Page { PLAY, TOURNAMENTS, SPECTATE, PROFILE, LEADERBOARD, HISTORY, MISSIONS, SHOP }

    /** A clickable area drawn in the last frame, in virtual coordinates. */
    public record Hit(String id, int x, int y, int w, int h) {}

    /**
     * Mutable statics set by applyTheme, so a theme change affects every frame drawn after it.
     */
    public static int MAIN_BG_COLOR, MAIN_BORDER_COLOR, C_BASE, C_PANEL, C_CARD, C_CARD2, C_BDR, C_BDR2,
            T_W, T_L, T_DIM, T_MUT, A_PUR, A_RED, A_GREEN, A_GOLD;

    static { applyTheme("dark"); }

    /**
     * Skins of players who are not in the tab list, resolved from the textures of a viewed profile
     * (ProfileModal); the battle intro reads it by reflection.
     */
    static final Map<UUID, class_2960> offlineSkinCache = new HashMap<>();

    /** Frame: left, top and fixed size in virtual coordinates, and the virtual-to-GUI scale. */
    public int gL, gT;
    public final int W = 860, H = 480;
    public float gS = 1f;

    /** Rebuilt every frame: cleared before drawing, then filled by the page, sidebar and modal. */
    public final List<Hit> hits = new ArrayList<>();

    /**
     * The constructor fills this with every Page. pages.get(current) relies on that.
     */
    private final Map<Page, AbstractShellPage> pages = new EnumMap<>(Page.class);
    private Page current = Page.PLAY;
    private final SidebarComponent sidebar = new SidebarComponent(this);
    private final ChatComponent chat = new ChatComponent(this);
    private final AnnouncementsPanel announcements = new AnnouncementsPanel(this);
    private final ProfileModal profileModal = new ProfileModal(this);

    public ShellScreen() {
        super(class_2561.method_43473());
        pages.put(Page.PLAY, new PlayPage(this));
        pages.put(Page.TOURNAMENTS, new TournamentsPage(this));
        pages.put(Page.SPECTATE, new SpectatePage(this));
        pages.put(Page.PROFILE, new ProfilePage(this));
        pages.put(Page.LEADERBOARD, new LeaderboardPage(this));
        pages.put(Page.HISTORY, new HistoryPage(this));
        pages.put(Page.MISSIONS, new MissionsPage(this));
        pages.put(Page.SHOP, new ShopPage(this));
        // The starting page gets onOpen, just as a page does when switched to.
        pages.get(current).onOpen();
    }

    public static int argb(int a, int r, int g, int b) {
        // Each component must be 0 to 255, or it spills into the next channel. For example,
        // argb(255, 235, 70, 70) = 0xFFEB4646.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** "light" selects the light look (C_BASE white); any other name the dark one. */
    public static void applyTheme(String theme) {
        if ("light".equalsIgnoreCase(theme)) {
            MAIN_BG_COLOR = argb(255, 225, 228, 234); MAIN_BORDER_COLOR = argb(255, 190, 195, 205);
            C_BASE = argb(255, 255, 255, 255); C_PANEL = argb(250, 245, 246, 249);
            C_CARD = argb(255, 238, 240, 244); C_CARD2 = argb(255, 228, 231, 237);
            C_BDR = argb(255, 200, 205, 214); C_BDR2 = argb(255, 215, 219, 226);
            T_W = argb(255, 25, 28, 35); T_L = argb(255, 60, 64, 74); T_DIM = argb(255, 110, 115, 126); T_MUT = argb(255, 150, 155, 165);
            A_PUR = argb(255, 120, 60, 220); A_RED = argb(255, 210, 50, 50); A_GREEN = argb(255, 40, 160, 80); A_GOLD = argb(255, 200, 140, 20);
        } else {
            MAIN_BG_COLOR = argb(255, 18, 20, 26); MAIN_BORDER_COLOR = argb(255, 40, 44, 54);
            C_BASE = argb(255, 12, 14, 18); C_PANEL = argb(245, 16, 18, 24);
            C_CARD = argb(255, 24, 27, 34); C_CARD2 = argb(255, 30, 34, 42);
            C_BDR = argb(255, 50, 55, 68); C_BDR2 = argb(255, 38, 42, 52);
            T_W = argb(255, 255, 255, 255); T_L = argb(255, 210, 214, 222); T_DIM = argb(255, 140, 146, 158); T_MUT = argb(255, 95, 100, 112);
            A_PUR = argb(255, 150, 90, 255); A_RED = argb(255, 235, 70, 70); A_GREEN = argb(255, 70, 210, 110); A_GOLD = argb(255, 255, 195, 60);
        }
    }

    public Page getCurrentPageType() {
        return current;
    }

    public AnnouncementsPanel getAnnouncements() {
        return announcements;
    }

    /** Scales the frame to fit the window with a 10px margin and centres it. */
    @Override
    protected void method_25426() {
        // For example, a GUI of 960x540 gives min(960 / 880, 540 / 500) = 1.08, then gL = (888 -
        // 860) / 2 = 14 and gT = (500 - 480) / 2 = 10.
        gS = Math.min(field_22789 / (W + 20f), field_22790 / (H + 20f));
        gL = (int) ((field_22789 / gS - W) / 2);
        gT = (int) ((field_22790 / gS - H) / 2);
        // The chat is placed again after every init, since gL and gT change with the window.
        chat.init(gL, gT, W);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Drawn before the scale push, so the background covers the whole window, not just the
        // frame.
        method_25420(ctx, mouseX, mouseY, delta);
        // Clicks are tested against the hits of the last drawn frame. Clearing first drops areas
        // that are no longer shown.
        hits.clear();
        int mx = (int) (mouseX / gS), my = (int) (mouseY / gS);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(gS, gS, 1f);

        drawPixelRoundedBox(ctx, gL, gT, W, H, C_BASE, MAIN_BORDER_COLOR);
        drawTopRoundedBox(ctx, gL, gT, W, 18, MAIN_BG_COLOR, MAIN_BORDER_COLOR);
        // Page area: 10px at each side, 20 below the top (the strip is 18 tall) and 45 above the
        // bottom for the sidebar bar. For example, H - 65 = 415.
        pages.get(current).render(ctx, mx, my, delta, gL + 10, gT + 20, W - 20, H - 65);
        sidebar.render(ctx, mx, my, delta);
        announcements.render(ctx, mx, my);
        // The chat tab sits on top of the sidebar bar and its panel slides up over the page.
        chat.render(ctx, mx, my, delta, gL, gT, W, H - 50);
        RespondUserProfilePacket viewed = ClientState.getViewingProfile();
        // Drawn last, so the modal covers everything and its close hit is the newest.
        if (viewed != null) profileModal.render(ctx, mx, my, viewed);

        ctx.method_51448().method_22909();
    }

    /**
     * Order: the profile modal (takes every click while open), the chat, the news panel, the
     * sidebar's page_ hits (before the page, since ProfilePage consumes a click on any hit), then
     * the page.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int mx = (int) (mouseX / gS), my = (int) (mouseY / gS);
        // Every click, with any button, is consumed while a profile is viewed. Only a click on the
        // close hit has an effect.
        if (ClientState.getViewingProfile() != null) {
            for (Hit h : hits) {
                if (h.id().equals("profile_close") && over(mx, my, h.x(), h.y(), h.w(), h.h())) ClientState.clearViewingProfile();
            }
            return true;
        }
        if (chat.mouseClicked(mx, my, button)) return true;
        if (announcements.mouseClicked(mx, my, button)) {
            // The news panel and the chat panel are never left open together.
            if (announcements.isOpen()) chat.close();
            return true;
        }
        if (button == 0) {
            for (Hit h : hits) {
                if (h.id().startsWith("page_") && over(mx, my, h.x(), h.y(), h.w(), h.h())) {
                    // substring(5) strips "page_".
                    Page target = Page.valueOf(h.id().substring(5));
                    // Clicking the current page's tab is consumed without running onOpen again.
                    if (target != current) {
                        current = target;
                        pages.get(current).onOpen();
                    }
                    return true;
                }
            }
        }
        // Pages get the unrounded double coordinates, not the truncated mx and my.
        return pages.get(current).mouseClicked(mouseX / gS, mouseY / gS, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The chat gets scroll events first, so scrolling over it never reaches the page.
        if (chat.mouseScrolled(mouseX / gS, mouseY / gS, horizontalAmount, verticalAmount)) return true;
        return pages.get(current).mouseScrolled(mouseX / gS, mouseY / gS, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return pages.get(current).mouseReleased(mouseX / gS, mouseY / gS, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drag deltas are divided by gS as well, so pages see them in virtual units.
        return pages.get(current).mouseDragged(mouseX / gS, mouseY / gS, button, deltaX / gS, deltaY / gS);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The chat takes keys first, so typing in it does not trigger page shortcuts.
        if (chat.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (pages.get(current).keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (chat.charTyped(chr, modifiers)) return true;
        return pages.get(current).charTyped(chr, modifiers);
    }

    @Override
    public void method_25393() {
        pages.get(current).tick();
    }

    /** Text at (x, y), drawn at 1.25 times the given scale: the factor callers measure widths with. */
    public void t(class_332 ctx, String text, int x, int y, int color, float scale) {
        drawScaled(ctx, text, x, y, color, scale);
    }

    /** Text centred on x, at the same size as t. */
    public void tc(class_332 ctx, String text, int x, int y, int color, float scale) {
        // Shifts left by half the drawn width. For example, 40px of text at scale 0.8 is 40 * 0.8
        // * 1.25 = 40 wide, so x moves 20 left.
        drawScaled(ctx, text, x - class_310.method_1551().field_1772.method_1727(text) * scale * 1.25f / 2f, y, color, scale);
    }

    private void drawScaled(class_332 ctx, String text, float x, int y, int color, float scale) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(scale * 1.25f, scale * 1.25f, 1f);
        // false: no text shadow.
        ctx.method_51433(class_310.method_1551().field_1772, text, 0, 0, color, false);
        ctx.method_51448().method_22909();
    }

    /** A box whose corner pixels are cut, with a 1px border. */
    public void drawPixelRoundedBox(class_332 ctx, int x, int y, int w, int h, int fill, int border) {
        // Two overlapping rectangles leave the four corner pixels unpainted. The fill pair below
        // does the same one pixel further in.
        ctx.method_25294(x + 1, y, x + w - 1, y + h, border);
        ctx.method_25294(x, y + 1, x + w, y + h - 1, border);
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + h - 1, fill);
        ctx.method_25294(x + 1, y + 2, x + w - 1, y + h - 2, fill);
    }

    /** As drawPixelRoundedBox, with only the top corners cut and no border along the bottom. */
    public void drawTopRoundedBox(class_332 ctx, int x, int y, int w, int h, int fill, int border) {
        ctx.method_25294(x + 1, y, x + w - 1, y + h, border);
        // The bottom edge reaches y + h and the fill does too, so no border line shows along the
        // bottom.
        ctx.method_25294(x, y + 1, x + w, y + h, border);
        ctx.method_25294(x + 2, y + 1, x + w - 2, y + h, fill);
        ctx.method_25294(x + 1, y + 2, x + w - 1, y + h, fill);
    }

    /** Plain rectangle with a 1px border. */
    public void drawBorder(class_332 ctx, int x, int y, int w, int h, int bg, int br) {
        ctx.method_25294(x, y, x + w, y + h, br);
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bg);
    }

    public void card(class_332 ctx, int x, int y, int w, int h) {
        drawPixelRoundedBox(ctx, x, y, w, h, C_CARD, C_BDR);
    }

    /** Tooltip box right of (x, y), wrapped at 220px and kept inside the frame; null or empty draws nothing. */
    public void drawCustomTooltip(class_332 ctx, List<class_2561> lines, int x, int y) {
        if (lines == null || lines.isEmpty()) return;
        class_327 tr = class_310.method_1551().field_1772;
        List<class_5481> rows = new ArrayList<>();
        for (class_2561 line : lines) rows.addAll(tr.method_1728(line, 220));
        int w = 0;
        for (class_5481 row : rows) w = Math.max(w, tr.method_30880(row));
        // Each row takes 10px.
        int h = rows.size() * 10;
        int tx = x + 12, ty = y - 12;
        // Flips to the left of the point when the box would pass the frame's right edge.
        if (tx + w + 6 > gL + W) tx = x - w - 12;
        // Clamped into the frame vertically. If the box is taller than the frame, the top edge
        // wins because Math.max is applied last.
        ty = Math.max(gT + 4, Math.min(ty, gT + H - h - 6));

        ctx.method_51448().method_22903();
        // z 500 puts tooltips above the news panel but below the profile modal.
        ctx.method_51448().method_46416(0, 0, 500);
        drawPixelRoundedBox(ctx, tx - 4, ty - 4, w + 8, h + 6, C_CARD, A_PUR);
        for (int i = 0; i < rows.size(); i++) ctx.method_35720(tr, rows.get(i), tx, ty + i * 10, T_W);
        ctx.method_51448().method_22909();
    }

    /** Half-open: x+w and y+h lie outside. */
    public boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
