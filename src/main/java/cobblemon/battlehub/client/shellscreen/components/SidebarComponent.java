/*
 * Draws a navigation bar 50 pixels high, placed from the parent's gT, gL, W and H fields, with a
 * decorative square icon, three small status lights and one button per entry of three parallel
 * arrays. render lays out the fixed decoration and then calls renderHardwareButton once per entry.
 * Each button picks its colours from three things: whether its page equals
 * parent.getCurrentPageType(), whether the mouse is over it, and whether ShellScreen.C_BASE is
 * opaque white. Each button then appends a ShellScreen.Hit with its bounds to parent.hits. The
 * tournaments button can also show a pulsing badge, decided by isTournamentActiveOnClient from
 * values in ClientState.
 */
package cobblemon.battlehub.client.shellscreen.components;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.ShellScreen;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

public class SidebarComponent {
    /**
     * Set once in the constructor; supplies the layout fields, the current page, the hit list and
     * the drawing helpers that this component reads on every frame.
     */
    private final ShellScreen parent;

    /**
     * Index i of LABEL_KEYS, ICONS and PAGES describes one button, so all three arrays must keep
     * the same length and order; the loop runs to LABEL_KEYS.length, so a shorter ICONS or PAGES
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] LABEL_KEYS = {
        "gui.sidebar.play",
        "gui.sidebar.tournaments",
        "gui.sidebar.spectate",
        "gui.sidebar.profile",
        "gui.sidebar.ranking",
        "gui.sidebar.history",
        "gui.sidebar.missions",
        "gui.sidebar.shop"
    };
    /**
     * Each name becomes the texture path textures/gui/<name>.png in the cobblemon_battlehub
     * namespace.
     */
    private static final String[] ICONS = {
        "icon_play",
        "icon_tourney",
        "icon_spec",
        "icon_profile",
        "icon_ranking",
        "icon_history",
        "icon_quests",
        "icon_shop"
    };
    /**
     * Compared with == against parent.getCurrentPageType() to mark the active button, and name()
     * forms the hit id, such as "page_PLAY".
     */
    private static final ShellScreen.Page[] PAGES = {
        ShellScreen.Page.PLAY,
        ShellScreen.Page.TOURNAMENTS,
        ShellScreen.Page.SPECTATE,
        ShellScreen.Page.PROFILE,
        ShellScreen.Page.LEADERBOARD,
        ShellScreen.Page.HISTORY,
        ShellScreen.Page.MISSIONS,
        ShellScreen.Page.SHOP
    };

    public SidebarComponent(ShellScreen parent) {
        this.parent = parent;
    }

    public void render(class_332 gfx, int mx, int my, float pt) {
        int barH = 50;
        int bx = parent.gL;
        // Bar rows run from gT + H - 50 to gT + H; for example, gT 20 and H 300 give by = 270.
        int by = parent.gT + parent.H - barH;

        // 1. Fundo da barra
        gfx.method_25294(bx, by, bx + parent.W, by + barH, ShellScreen.MAIN_BG_COLOR);

        // Sombra superior sutil
        gfx.method_25294(bx, by, bx + parent.W, by + 4, ShellScreen.argb(100, 0, 0, 0));

        // Linha de borda inferior
        gfx.method_25294(bx, by + barH - 3, bx + parent.W, by + barH, ShellScreen.MAIN_BORDER_COLOR);

        // 2. Ícone
        int pbX = bx + 15, pbY = by + 12, pbS = 26;
        // Borda do ícone
        gfx.method_25294(pbX + 2, pbY, pbX + pbS - 2, pbY + pbS, ShellScreen.MAIN_BORDER_COLOR);
        // The two overlapping rectangles, one inset 2 pixels horizontally and one inset 2 pixels
        // vertically, leave 2-pixel corners unfilled, so the square looks clipped; the buttons and
        // mini lights reuse this trick.
        gfx.method_25294(pbX, pbY + 2, pbX + pbS, pbY + pbS - 2, ShellScreen.MAIN_BORDER_COLOR);
        // Interior (Azul)
        gfx.method_25294(pbX + 2, pbY + 2, pbX + pbS - 2, pbY + pbS - 2, ShellScreen.argb(255, 40, 150, 255));
        // Reflexos
        gfx.method_25294(pbX + 4, pbY + 4, pbX + 10, pbY + 10, ShellScreen.argb(255, 180, 220, 255));
        gfx.method_25294(pbX + 11, pbY + 4, pbX + 14, pbY + 7, ShellScreen.argb(200, 180, 220, 255));

        // 3. Luzes de Status (Indicadores Mini)
        drawMiniLight(gfx, pbX + 35, by + 18, ShellScreen.argb(255, 255, 50, 50));
        // The lights sit at bx+50, bx+65 and bx+80, and each is 10 wide, so the last ends at
        // bx+90; the 105-pixel minimum button start keeps the buttons clear of them.
        drawMiniLight(gfx, pbX + 50, by + 18, ShellScreen.argb(255, 255, 200, 50));
        drawMiniLight(gfx, pbX + 65, by + 18, ShellScreen.A_PUR);

        // 4. Botões de Navegação (Estilo Hardware Modulares)
        int btnW = 72; int btnH = 36;
        int gap = 6;
        // With 8 entries this is 8*72 + 7*6 = 618 pixels.
        int totalBtnsW = (LABEL_KEYS.length * btnW) + ((LABEL_KEYS.length - 1) * gap);
        // Centring applies only on wide bars: W 800 gives (800-618)/2 = 91, which is below 105, so
        // the buttons start at bx+105, while W 900 gives bx+141. Nothing clips the row, so on a
        // narrow bar the buttons run past bx+W.
        int startX = Math.max(bx + 105, bx + (parent.W - totalBtnsW) / 2); // Centralizado, sem sobrepor o ícone e as luzes

        for (int i = 0; i < LABEL_KEYS.length; i++) {
            // Translated on every frame, so a language change shows on the next render.
            String text = Translations.translatePlain(LABEL_KEYS[i]);
            String iconName = ICONS[i];
            ShellScreen.Page targetPage = PAGES[i];

            // The step is 78 pixels, so for example i=2 starts at startX+156.
            int btnX = startX + (i * (btnW + gap));
            int btnY = by + 7;

            renderHardwareButton(gfx, text, iconName, targetPage, btnX, btnY, btnW, btnH, mx, my);
        }
    }

    /**
     * Draws a 10x8 dark outline with clipped corners, an 8x6 coloured interior, and a small
     * translucent highlight in the top-left.
     */
    private void drawMiniLight(class_332 gfx, int x, int y, int color) {
        gfx.method_25294(x+1, y, x+9, y+8, ShellScreen.argb(255, 20, 20, 20));
        gfx.method_25294(x, y+1, x+10, y+7, ShellScreen.argb(255, 20, 20, 20));
        gfx.method_25294(x+1, y+1, x+9, y+7, color);
        gfx.method_25294(x+2, y+2, x+5, y+4, ShellScreen.argb(180, 255, 255, 255)); // Brilho
    }

    private void renderHardwareButton(class_332 gfx, String label, String icon, ShellScreen.Page targetPage, int bx, int by, int bw, int bh, int mx, int my) {
        boolean active = parent.getCurrentPageType() == targetPage;
        // Hover is ignored on the active button, so it keeps its pressed look.
        boolean hov = !active && over(mx, my, bx, by, bw, bh);

        // Cores baseadas no estado (Amigável ao tema claro/escuro)
        // FUNDO BOTÃO: Cinza Médio (Escuro Neutro)
        int bgColor = active ? ShellScreen.argb(255, 30, 45, 60) : (hov ? ShellScreen.argb(255, 60, 75, 90) : ShellScreen.argb(255, 40, 50, 65));
        int borderTL = active ? ShellScreen.argb(255, 10, 20, 30) : ShellScreen.argb(255, 80, 95, 110);
        // The active button swaps the edge colours, dark top-left and light bottom-right, so it
        // reads as pressed in, while inactive buttons read as raised.
        int borderBR = active ? ShellScreen.argb(255, 80, 95, 110) : ShellScreen.argb(255, 15, 20, 25);

        // Se o tema base for branco, ajustamos o fundo dos botões para cinza claro/real
        if (ShellScreen.C_BASE == ShellScreen.argb(255, 255, 255, 255)) {
            bgColor = active ? ShellScreen.argb(255, 220, 220, 220) : (hov ? ShellScreen.argb(255, 240, 240, 240) : ShellScreen.argb(255, 255, 255, 255));
            borderTL = active ? ShellScreen.argb(255, 180, 180, 180) : ShellScreen.argb(255, 220, 220, 220); // Cinza
            borderBR = active ? ShellScreen.argb(255, 255, 255, 255) : ShellScreen.argb(255, 160, 160, 160); // Cinza
        }

        // 1. Corpo principal do botão com cantos pixelados
        gfx.method_25294(bx + 2, by, bx + bw - 2, by + bh, bgColor);
        gfx.method_25294(bx, by + 2, bx + bw, by + bh - 2, bgColor);

        // 2. Bordas 3D para efeito de Hardware
        gfx.method_25294(bx + 2, by, bx + bw - 2, by + 1, borderTL); // Topo pixelado
        gfx.method_25294(bx, by + 2, bx + 1, by + bh - 2, borderTL); // Esquerda
        gfx.method_25294(bx + 1, by + 1, bx + 2, by + 2, borderTL); // Canto TL pixel diamond

        gfx.method_25294(bx + 2, by + bh - 1, bx + bw - 2, by + bh, borderBR); // Base pixelada
        gfx.method_25294(bx + bw - 1, by + 2, bx + bw, by + bh - 2, borderBR); // Direita
        gfx.method_25294(bx + bw - 2, by + bh - 2, bx + bw - 1, by + bh - 1, borderBR); // Canto BR pixel diamond

        // 3. Indicador de botão ativo (LED brilhante pixelado por baixo)
        if (active) {
            // Both strips end at by+bh-2, which keeps them just above the bottom border row.
            gfx.method_25294(bx + bw/2 - 12, by + bh - 4, bx + bw/2 + 12, by + bh - 2, ShellScreen.A_PUR);
            gfx.method_25294(bx + bw/2 - 6, by + bh - 3, bx + bw/2 + 6, by + bh - 2, ShellScreen.T_W);
        }

        // 4. Ícone
        class_2960 iconRes = class_2960.method_60655("cobblemon_battlehub", "textures/gui/" + icon + ".png");
        // The tint set here applies to the icon drawn below; on the light theme the next block
        // replaces it.
        if (active) gfx.method_51422(1f, 1f, 1f, 1f);
        else if (hov) gfx.method_51422(0.85f, 0.85f, 0.85f, 1f);
        else gfx.method_51422(0.55f, 0.55f, 0.55f, 1f);

        // Sombreamento para o ícone no tema claro
        if (ShellScreen.C_BASE == ShellScreen.argb(255, 255, 255, 255)) {
            if (active) gfx.method_51422(0.2f, 0.2f, 0.2f, 1f); // Ícone escuro quando ativo
            else if (hov) gfx.method_51422(0.4f, 0.4f, 0.4f, 1f);
            else gfx.method_51422(0.6f, 0.6f, 0.6f, 1f);
        }

        gfx.method_25290(iconRes, bx + bw/2 - 8, by + 4, 0.0f, 0.0f, 16, 16, 16, 16);
        // Resets the tint to full so that later draws by this component or the parent are not
        // dimmed.
        gfx.method_51422(1f, 1f, 1f, 1f);

        // 5. Texto estilo tático (Texto padrão limpo)
        int textCol = active ? ShellScreen.T_W : (hov ? ShellScreen.T_W : ShellScreen.argb(255, 180, 180, 180));
        if (ShellScreen.C_BASE == ShellScreen.argb(255, 255, 255, 255)) {
            textCol = active ? ShellScreen.argb(255, 20, 20, 20) : (hov ? ShellScreen.argb(255, 60, 60, 60) : ShellScreen.argb(255, 120, 120, 120));
        }
        float scale = 0.55f;

        gfx.method_51448().method_22903();

        // The effective text scale is 0.55*1.25 = 0.6875; a label 40 pixels wide becomes 27.5, so
        // on a 72-wide button it starts at bx+36-13.75 = bx+22.25.
        float textWidth = class_310.method_1551().field_1772.method_1727(label) * scale * 1.25f;
        // The translation comes before the scale, so this offset is in unscaled pixels, and text
        // drawn at 0,0 lands exactly there.
        gfx.method_51448().method_46416(bx + bw/2f - textWidth/2f, by + 23, 0); // Deslocado para não sobrepor ícone
        gfx.method_51448().method_22905(scale * 1.25f, scale * 1.25f, 1f);

        // Efeito de texto com sombra
        if (!active) gfx.method_51433(class_310.method_1551().field_1772, label, 0, 1, ShellScreen.argb(180, 0, 0, 0), false);
        gfx.method_51433(class_310.method_1551().field_1772, label, 0, 0, textCol, active);

        // Pops the matrix pushed before the label, keeping the stack balanced for the parent's
        // later drawing.
        gfx.method_51448().method_22909();

        // Indicador para Torneios
        if (!active && targetPage == ShellScreen.Page.TOURNAMENTS && isTournamentActiveOnClient()) {
            int dotX = bx + bw - 12;
            int dotY = by - 3;
            // The scale swings between 0.8 and 1.2, with one full cycle taking about 2π·200 ≈ 1257
            // ms.
            float pulse = (float)Math.sin(System.currentTimeMillis() / 200.0) * 0.2f + 1f;
            gfx.method_51448().method_22903();
            gfx.method_51448().method_46416(dotX, dotY, 0);
            gfx.method_51448().method_22905(pulse, pulse, 1f);
            // The box spans -6 to 6 around the translated origin, so the pulse grows around the
            // point 12 pixels from the right edge and 3 pixels above the button.
            parent.drawPixelRoundedBox(gfx, -6, -6, 12, 12, ShellScreen.A_RED, ShellScreen.C_BDR);
            parent.tc(gfx, "!", 0, -4, ShellScreen.T_W, 1.0f);
            gfx.method_51448().method_22909();
        }

        // Added for every button, the active one included, using the bounds just drawn, so the hit
        // area always matches this frame's layout.
        parent.hits.add(new ShellScreen.Hit("page_" + targetPage.name(), bx, by, bw, bh));
    }

    private boolean over(double mx, double my, int x, int y, int w, int h) {
        // The range is half-open: with x=100 and w=72, mx 171 is inside and 172 is not.
        return mx >= x && mx < x+w && my >= y && my < y+h;
    }

    /**
     * A non-empty tournamentPrepBlocoId alone returns true; otherwise the raw JSON text is
     * searched for status values without being parsed.
     */
    private boolean isTournamentActiveOnClient() {
        if (ClientState.tournamentPrepBlocoId != null && !ClientState.tournamentPrepBlocoId.isEmpty())
            return true;
        String json = ClientState.multiTournamentStateJson;
        if (json == null || json.isEmpty() || json.equals("[]")) return false;
        // Matches only the compact form with no spaces, so "status": "SEEDING" with a space gives
        // false, and a matching status anywhere in the text counts.
        return json.contains("\"status\":\"REGISTRATION\"") ||
               json.contains("\"status\":\"IN_PROGRESS\"") ||
               json.contains("\"status\":\"SEEDING\"");
    }

    private void playClick() {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception e) {}
    }
}
