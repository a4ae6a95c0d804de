/*
 * A chat drawer anchored to the bottom-left of a screen area: a tab button toggles a sliding panel
 * with Global and Local tabs, wrapped message history, a text input and a send button. Messages
 * arrive through the static addMessage into two shared, capped copy-on-write lists. render
 * recomputes every hit rectangle each frame and the input handlers read those fields, so clicks
 * only line up after a render has run. init must run before render, because the input field is
 * created there. Opening the drawer or switching tabs sends the configured command for that mode.
 */
package cobblemon.battlehub.client.shellscreen.components;

import app.tournament.Translations;

import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.ChatConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_5481;

public class ChatComponent {
    private final ShellScreen parent;

    private boolean open      = false;
    /**
     * Animation value from 0 (hidden) to 1 (fully open), stepped by 0.15 per render call, so a
     * full slide takes seven frames: 0.9 after six, then clamped from 1.05.
     */
    private float openProgress = 0f;
    private class_342 input;
    /**
     * Pixel offset upwards into history; 0 keeps the newest line at the bottom.
     */
    private int chatScroll = 0;
    private boolean isGlobal = true;

    /**
     * Rectangles for the toggle tab, the panel, the Global tab (Local sits directly to its right)
     * and the send button, filled in by render.
     */
    private int tX, tY, tW, tH;
    private int pX, pY, pW, pH;
    private int tbX, tbY, tbW, tbH;
    private int sendX, sendY, sendW, sendH;

    public static final List<class_2561> GLOBAL_MESSAGES = new CopyOnWriteArrayList<>();
    public static final List<class_2561> LOCAL_MESSAGES = new CopyOnWriteArrayList<>();

    /**
     * A message whose plain text equals the last entry of its list is dropped, so consecutive
     * duplicates never appear. Each list keeps at most 100 entries by removing the oldest.
     */
    public static void addMessage(class_2561 message, boolean isGlobal) {
        if (isGlobal) {
            if (!GLOBAL_MESSAGES.isEmpty() && GLOBAL_MESSAGES.get(GLOBAL_MESSAGES.size() - 1).getString().equals(message.getString())) {
                return;
            }
            GLOBAL_MESSAGES.add(message);
            if (GLOBAL_MESSAGES.size() > 100) GLOBAL_MESSAGES.remove(0);
        } else {
            if (!LOCAL_MESSAGES.isEmpty() && LOCAL_MESSAGES.get(LOCAL_MESSAGES.size() - 1).getString().equals(message.getString())) {
                return;
            }
            LOCAL_MESSAGES.add(message);
            if (LOCAL_MESSAGES.size() > 100) LOCAL_MESSAGES.remove(0);
        }
    }

    public ChatComponent(ShellScreen parent) {
        this.parent = parent;
    }

    /**
     * The parameters are unused; render positions and sizes the field on every frame.
     */
    public void init(int x, int y, int w) {
        input = new class_342(class_310.method_1551().field_1772, 0, 0, 300, 16, class_2561.method_43473());
        input.method_1880(256);
        input.method_1858(false);
        input.method_1862(false);
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return this.open;
    }

    public boolean isMouseOver(int mx, int my) {
        if (open && parent.over(mx, my, pX, pY, pW, pH)) return true;
        return parent.over(mx, my, tX, tY, tW, tH);
    }

    public void render(class_332 ctx, int mx, int my, float dt, int sx, int sy, int sw, int sh) {
        openProgress += open ? 0.15f : -0.15f;
        openProgress = Math.max(0, Math.min(1, openProgress));

        tW = 90;
        tH = 25;
        tX = sx + 15;
        tY = sy + sh - tH;
        
        pW = 320;
        pH = 280;
        pX = sx + 15;
        // The panel's top rises from the tab's top edge by pH times the progress, so at 0 it sits
        // entirely behind the tab.
        pY = sy + sh - tH - (int)(pH * openProgress);

        ctx.method_51448().method_22903();
        // Pushes the matrix and shifts by 400 on the depth axis so the drawer draws over the page
        // beneath; every exit path pops it.
        ctx.method_51448().method_46416(0, 0, 400);

        boolean tOver = parent.over(mx, my, tX, tY, tW, tH);
        // Open uses the main background color. When closed and hovered, 30 is added to each RGB
        // channel of the main background, capped at 255 (240 becomes 255). Otherwise the border
        // color is used.
        int tBg = open ? ShellScreen.MAIN_BG_COLOR : (tOver ? ShellScreen.argb(255, 
            Math.min(255, ((ShellScreen.MAIN_BG_COLOR >> 16) & 0xFF) + 30),
            Math.min(255, ((ShellScreen.MAIN_BG_COLOR >> 8) & 0xFF) + 30),
            Math.min(255, (ShellScreen.MAIN_BG_COLOR & 0xFF) + 30)) : ShellScreen.MAIN_BORDER_COLOR);

        parent.drawTopRoundedBox(ctx, tX, tY, tW, tH, tBg, ShellScreen.argb(150, 0, 0, 0));
        
        int tabTextColor = open ? ShellScreen.T_W : ShellScreen.T_DIM;
        parent.tc(ctx, "💬 CHAT", tX + tW / 2, tY + 8, tabTextColor, 0.8f);

        // Below 0.05 the panel counts as hidden; the matrix is popped before returning so push and
        // pop stay balanced.
        if (openProgress <= 0.05f) {
            input.method_1862(false);
            ctx.method_51448().method_22909();
            return;
        }
        // Clips drawing to a band ending at the tab's top edge, hiding the sliding panel where it
        // would overlap the tab; method_44380 near the end closes it.
        ctx.method_44379((int)((pX - 10) * parent.gS), 0, (int)((pX + pW + 10) * parent.gS), (int)((tY) * parent.gS));
        parent.drawPixelRoundedBox(ctx, pX, pY, pW, pH, ShellScreen.C_PANEL, ShellScreen.MAIN_BG_COLOR);

        tbW = pW / 2;
        tbH = 25;
        tbX = pX;
        tbY = pY;

        parent.drawTopRoundedBox(ctx, tbX, tbY, tbW, tbH, isGlobal ? ShellScreen.MAIN_BG_COLOR : ShellScreen.C_CARD, ShellScreen.MAIN_BG_COLOR);
        parent.tc(ctx, ChatConfig.tabGlobalName, tbX + tbW / 2, tbY + 8, isGlobal ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);
        parent.drawTopRoundedBox(ctx, tbX + tbW, tbY, tbW, tbH, !isGlobal ? ShellScreen.MAIN_BG_COLOR : ShellScreen.C_CARD, ShellScreen.MAIN_BG_COLOR);
        parent.tc(ctx, ChatConfig.tabLocalName, tbX + tbW + tbW / 2, tbY + 8, !isGlobal ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);

        // The message area starts 28 pixels below the panel top, under the 25-pixel tabs, and its
        // height of 212 leaves room for the input row; text wraps at msgW - 20 = 290.
        int msgX = pX + 5, msgY = pY + 28, msgW = pW - 10, msgH = pH - 68;
        
        List<class_2561> list = isGlobal ? GLOBAL_MESSAGES : LOCAL_MESSAGES;
        List<class_5481> wrappedLines = new ArrayList<>();
        class_327 tr = class_310.method_1551().field_1772;
        for (class_2561 txt : list) wrappedLines.addAll(tr.method_1728(txt, msgW - 20));
        
        if (!wrappedLines.isEmpty()) {
            // Lines are drawn bottom-up from the newest, shifted by the scroll offset
            int lY = msgY + msgH - 12 + chatScroll;
            for (int i = wrappedLines.size() - 1; i >= 0; i--) {
                // Only lines fully inside the area are drawn, with 2 pixels of slack at the
                // bottom; the loop stops once a line is entirely above the top.
                if (lY >= msgY && lY + 12 <= msgY + msgH + 2) {
                    ctx.method_35720(tr, wrappedLines.get(i), msgX + 10, lY, ShellScreen.T_W);
                }
                lY -= 12;
                if (lY + 12 < msgY) break; 
            }
        } else {
            parent.tc(ctx, Translations.translatePlain("gui.chat.no_messages"), msgX + msgW/2, msgY + msgH/2, ShellScreen.T_DIM, 0.8f);
        }

        int iy = pY + pH - 35;
        int iw = pW - 55;
        parent.drawPixelRoundedBox(ctx, pX + 10, iy, iw, 25, ShellScreen.C_BASE, ShellScreen.C_BDR);
        
        input.method_46421(pX + 15);
        input.method_46419(iy + 8);
        input.method_25358(iw - 10);
        input.method_1862(true);
        input.method_25394(ctx, mx, my, dt);
        // The placeholder shows only while the field is unfocused and empty.
        if (!input.method_25370() && input.method_1882().isEmpty()) {
            parent.t(ctx, Translations.translatePlain("gui.chat.input.placeholder"), pX + 15, iy + 8, ShellScreen.T_MUT, 0.8f);
        }

        sendW = 30;
        sendH = 25;
        sendX = pX + 10 + iw + 5;
        sendY = iy;

        boolean sOver = parent.over(mx, my, sendX, sendY, sendW, sendH);
        // Uses A_PUR when C_BASE is opaque white, otherwise A_GREEN, as the hover color.
        int sendColor = ShellScreen.C_BASE == ShellScreen.argb(255, 255, 255, 255) ? ShellScreen.A_PUR : ShellScreen.A_GREEN;
        int sBg = sOver ? sendColor : ShellScreen.C_CARD2;
        parent.drawPixelRoundedBox(ctx, sendX, sendY, sendW, sendH, sBg, ShellScreen.C_BDR);
        parent.tc(ctx, ">", sendX + sendW / 2, sendY + 8, ShellScreen.T_W, 1.2f);

        ctx.method_44380();
        ctx.method_51448().method_22909();
    }

    /**
     * Blank input is ignored. Trimmed text starting with a slash is sent as a command without the
     * slash, anything else as a chat message. Send errors are swallowed, and the input is then
     * cleared and the scroll reset so the newest line is visible.
     */
    private void sendMessage() {
        if (input.method_1882().isBlank()) return;
        String text = input.method_1882().trim();
        try {
            if (text.startsWith("/")) class_310.method_1551().method_1562().method_45731(text.substring(1));
            else class_310.method_1551().method_1562().method_45729(text);
        } catch (Exception ignored) {}
        input.method_1852("");
        chatScroll = 0;
    }

    public boolean mouseClicked(int mx, int my, int btn) {
        // Only button 0 is handled; any other button passes through unconsumed.
        if (btn != 0) return false;
        if (parent.over(mx, my, tX, tY, tW, tH)) {
            playClick();
            if (!open) {
                // Opening the chat closes the parent's announcements panel and sends the command
                // for the currently selected mode.
                parent.getAnnouncements().close();
                open = true;
                try { class_310.method_1551().method_1562().method_45731(isGlobal ? ChatConfig.globalCommand : ChatConfig.localCommand); } catch (Exception ignored) {}
            } else {
                open = false;
            }
            return true;
        }
        if (!open) return false;
        // Any click inside the open panel is consumed, even if it hits no control. Clicking the
        // already active tab does not resend its command.
        if (parent.over(mx, my, pX, pY, pW, pH)) {
            if (parent.over(mx, my, tbX, tbY, tbW, tbH)) {
                if (!isGlobal) {
                    playClick(); isGlobal = true; chatScroll = 0;
                    try { class_310.method_1551().method_1562().method_45731(ChatConfig.globalCommand); } catch (Exception ignored) {}
                }
                return true;
            }
            if (parent.over(mx, my, tbX + tbW, tbY, tbW, tbH)) {
                if (isGlobal) {
                    playClick(); isGlobal = false; chatScroll = 0;
                    try { class_310.method_1551().method_1562().method_45731(ChatConfig.localCommand); } catch (Exception ignored) {}
                }
                return true;
            }
            if (parent.over(mx, my, sendX, sendY, sendW, sendH)) {
                playClick(); sendMessage(); return true;
            }
            // Repeats render's input-box geometry (iy = pY + pH - 35, iw = pW - 55): a click
            // inside focuses the field, any other panel click unfocuses it.
            if (parent.over(mx, my, pX + 10, pY + pH - 35, pW - 55, 25)) {
                if (!input.method_25370()) playClick();
                input.method_25365(true);
            } else {
                input.method_25365(false);
            }
            return true;
        }
        return false; 
    }

    public boolean mouseScrolled(double mx, double my, double vx, double vy) {
        if (!open || !parent.over((int) mx, (int) my, pX, pY, pW, pH)) return false;
        // Each scroll unit moves 16 pixels.
        chatScroll += (int) (vy * 16);
        
        int totalLines = 0;
        class_327 tr = class_310.method_1551().field_1772;
        List<class_2561> list = isGlobal ? GLOBAL_MESSAGES : LOCAL_MESSAGES;
        // Wraps at pW - 30 = 290, the same width render uses, so line counts match. Example: 30
        // lines give a maximum of 30 × 12 - 212 = 148, and 17 or fewer lines give 0.
        for (class_2561 txt : list) totalLines += tr.method_1728(txt, pW - 30).size();
        int maxScroll = Math.max(0, totalLines * 12 - (pH - 68));
        chatScroll = Math.max(0, Math.min(chatScroll, maxScroll));
        return true;
    }

    public boolean keyPressed(int key, int scan, int mod) {
        // Either of the two key codes sends the message, but only while the drawer is open and the
        // field focused.
        if (open && input.method_25370() && (key == 257 || key == 335)) {
            sendMessage();
            return true;
        }
        // Other keys reach the field only while the drawer is open.
        return open && input.method_25404(key, scan, mod);
    }

    public boolean charTyped(char c, int mod) {
        return open && input.method_25400(c, mod);
    }

    private void playClick() {
        // Plays the cobblemon gui.click sound; any failure is silently ignored.
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception e) {}
    }
}
