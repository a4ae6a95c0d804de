package cobblemon.battlehub.client.shellscreen;

import app.tournament.Translations;

import cobblemon.battlehub.client.managers.AnnouncementsManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The shell's news board: a tab in the frame's top strip, with a red dot while
 * AnnouncementsManager has unread announcements, and a panel under it listing the current
 * announcements. Opening the panel marks them read; the lines that do not fit are not drawn.
 */
public class AnnouncementsPanel {
    private final ShellScreen parent;
    private boolean open = false;

    /**
     * Tab and panel rectangles as last rendered. mouseClicked tests against these, so before the
     * first render they are all zero and no click can hit them.
     */
    private int tX, tY, tW, tH;
    private int pX, pY, pW, pH;

    AnnouncementsPanel(ShellScreen parent) {
        this.parent = parent;
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void render(class_332 ctx, int mx, int my) {
        tW = 70; tH = 15;
        // Right-aligned in the top strip with a 10px margin. For example, 860 - 70 - 10 puts the
        // tab 780 from gL.
        tX = parent.gL + parent.W - tW - 10;
        tY = parent.gT + 2;
        boolean tOver = parent.over(mx, my, tX, tY, tW, tH);
        parent.drawPixelRoundedBox(ctx, tX, tY, tW, tH, open || tOver ? ShellScreen.C_CARD2 : ShellScreen.MAIN_BORDER_COLOR, ShellScreen.C_BDR);
        parent.tc(ctx, Translations.translatePlain("gui.announcements.tab"), tX + tW / 2, tY + 4, open ? ShellScreen.T_W : ShellScreen.T_DIM, 0.6f);
        // The unread dot sits over the tab's top-right corner, 2px above it.
        if (AnnouncementsManager.hasUnread) parent.drawPixelRoundedBox(ctx, tX + tW - 4, tY - 2, 6, 6, ShellScreen.A_RED, ShellScreen.A_RED);
        if (!open) return;

        pW = 300; pH = 220;
        pX = parent.gL + parent.W - pW - 10;
        pY = parent.gT + 20;
        ctx.method_51448().method_22903();
        // Raised to z 450 so the panel covers the page and sidebar drawn before it.
        ctx.method_51448().method_46416(0, 0, 450);
        parent.drawPixelRoundedBox(ctx, pX, pY, pW, pH, ShellScreen.C_PANEL, ShellScreen.MAIN_BORDER_COLOR);
        parent.t(ctx, Translations.translatePlain("gui.announcements.title"), pX + 10, pY + 8, ShellScreen.A_GOLD, 0.8f);
        ctx.method_25294(pX + 10, pY + 22, pX + pW - 10, pY + 23, ShellScreen.C_BDR);

        class_327 tr = class_310.method_1551().field_1772;
        int ly = pY + 30;
        for (class_2561 msg : AnnouncementsManager.currentAnnouncements) {
            for (class_5481 line : tr.method_1728(msg, pW - 20)) {
                // The check keeps a 6px bottom margin. The break leaves only this message's loop,
                // and ly still grows by 5, so every later message fails the same check and draws
                // nothing.
                if (ly + 10 > pY + pH - 6) break;
                ctx.method_35720(tr, line, pX + 10, ly, ShellScreen.T_W);
                ly += 11;
            }
            ly += 5;
        }
        ctx.method_51448().method_22909();
    }

    /**
     * A left click on the tab toggles the panel; a click inside the open panel is consumed; any
     * other click closes it and is passed on.
     */
    public boolean mouseClicked(int mx, int my, int button) {
        if (button != 0) return false;
        if (parent.over(mx, my, tX, tY, tW, tH)) {
            open = !open;
            // Only opening marks the announcements read, which clears the red dot from the next
            // frame on.
            if (open) AnnouncementsManager.markAsRead();
            return true;
        }
        if (open && parent.over(mx, my, pX, pY, pW, pH)) return true;
        open = false;
        return false;
    }
}
