/*
 * Draws the match history page of the shell screen: a scrollable list of recent matches from
 * ClientState and, once a row is clicked, a centered details card showing both teams as 3D models,
 * with per-slot tooltips and the opponent's head and profile button. Each render call first
 * removes this page's old click boxes from the parent's shared hits list and then adds new ones
 * for what is visible, and mouseClicked tests against those boxes, so a click acts on the layout
 * of the last frame drawn. Scroll state and scrollbar geometry are computed in render and reused
 * by the click, drag and wheel handlers. While ClientState reports a profile being viewed, hovers,
 * click boxes, clicks, drags and wheel scrolling are all suppressed.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.RequestUserProfilePacket;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class HistoryPage extends AbstractShellPage {
    /**
     * hScr is the list's scroll offset in pixels, clamped to [0, maxScroll]; maxScroll is
     * recomputed on every render from the current list size.
     */
    private int hScr = 0, maxScroll = 0;
    /**
     * Non-null means the details card is open; it then disables row hover, row clicks, scrollbar
     * dragging and wheel scrolling.
     */
    private ArenaMatchHistoryEntryPayload selectedMatch = null;
    /**
     * Formats match times as day/month/year and 24-hour time, for example 05/03/2024 18:07.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    // Cache para o Modelo 3D
    private final Map<String, FloatingState> pokeStates = new HashMap<>();
    /**
     * Both caches are keyed by slot id plus species key, so each team slot reuses the same Pokemon
     * and FloatingState across frames, which keeps the model animation continuous.
     */
    private final Map<String, Pokemon> cachedPokemons = new HashMap<>();
    private static final Map<String, UUID> seenUuids = new HashMap<>();

    /**
     * Set by drawTeamSection while a slot is hovered and drawn at the end of render; it is cleared
     * at the start of each frame, so it only shows while the mouse stays on a slot.
     */
    private List<class_2561> historyTooltip = null;
    private int tooltipX, tooltipY;

    /**
     * Scrollbar track and handle geometry from the last render, read by the mouse handlers to map
     * the cursor to a scroll offset.
     */
    private boolean isDraggingScrollbar = false;
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public HistoryPage(ShellScreen parent) { super(parent); }

    /**
     * Clips drawing to a GUI rectangle by passing both corners through the current pose matrix,
     * scaling to window pixels and flipping Y, because the scissor origin is the bottom-left of
     * the window. Example with an identity matrix, scale 2 and a window height of 480: x=10, y=40,
     * w=100, h=50 gives scissor (20, 300, 200, 100). Negative results are clamped to 0.
     */
    private void enablePerfectScissor(class_332 ctx, int x, int y, int w, int h) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();

        Vector4f pTopLeft = new Vector4f(x, y, 0, 1.0f).mul(matrix);
        Vector4f pBotRight = new Vector4f(x + w, y + h, 0, 1.0f).mul(matrix);

        int scissorX = (int) Math.round(pTopLeft.x() * scale);
        int scissorY = (int) Math.round(client.method_22683().method_4506() - (pBotRight.y() * scale)); // Inverte o Y
        int scissorW = (int) Math.round((pBotRight.x() - pTopLeft.x()) * scale);
        int scissorH = (int) Math.round((pBotRight.y() - pTopLeft.y()) * scale);

        RenderSystem.enableScissor(Math.max(0, scissorX), Math.max(0, scissorY), Math.max(0, scissorW), Math.max(0, scissorH));
    }

    @Override
    public void render(class_332 ctx, int mx, int my, float delta, int px, int py, int pw, int ph) {
        // Removing only this page's ids keeps the other hit boxes in the parent's list while
        // stopping stale rows or buttons from catching clicks.
        historyTooltip = null; // Reseta o balão a cada frame

        // Deleta as caixas clicáveis antigas para o próximo frame criar novas
        parent.hits.removeIf(h -> h.id().startsWith("history_match_") || h.id().equals("history_close") || h.id().startsWith("view_profile_"));

        t(ctx, Translations.translatePlain("gui.history.title"), px + 15, py + 15, ShellScreen.A_PUR, 1.1f);

        // Example: with ph=200, listH is 145; five matches at 55 px each plus 20 px of bottom
        // padding give maxScroll = 275 + 20 - 145 = 150. A short list yields 0 and the scrollbar
        // is hidden.
        int listY = py + 40, listH = ph - 55;
        List<ArenaMatchHistoryEntryPayload> list = ClientState.getRecentMatchHistory();
        int rowH = 55; maxScroll = Math.max(0, list.size() * rowH + 20 - listH);
        // Clamping here also corrects hScr after the list shrinks between frames.
        hScr = class_3532.method_15340(hScr, 0, maxScroll);

        int currentY = listY - hScr;
        int i = 0;
        // Rows are drawn at their scrolled position and the scissor hides whatever falls outside
        // the list area; it must be disabled before the scrollbar and overlay are drawn.
        enablePerfectScissor(ctx, px, listY, pw, listH);

        for (ArenaMatchHistoryEntryPayload m : list) {
            drawMatchRow(ctx, px + 10, currentY, pw - 25, m, i, mx, my, listY, listY + listH);
            currentY += rowH; i++;
        }

        if (list.isEmpty()) tc(ctx, Translations.translatePlain("gui.history.empty"), px + pw / 2, listY + listH / 2, ShellScreen.T_DIM, 0.8f);

        RenderSystem.disableScissor();

        // Scrollbar
        sBarW = 6; sBarH = listH; sBarX = px + pw - 10; sBarY = listY;
        // Handle height scales with the visible fraction and is at least 15 px. Example: sBarH=145
        // and maxScroll=150 give 145*145/295 = 71 by integer division.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(ctx, sBarX, sBarY, sBarW, sBarH, ShellScreen.argb(50, 0, 0, 0), ShellScreen.C_BDR);
            // Example: hScr=75 of 150 is 0.5, so the handle sits at sBarY + (int)(0.5 * (145 -
            // 71)) = sBarY + 37.
            float scrollPercent = (float)hScr / maxScroll; int hy = sBarY + (int)(scrollPercent * (sBarH - sHandleH));
            int handleColor = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(ctx, sBarX, hy, sBarW, sHandleH, handleColor, handleColor);
        }

        // The details card is drawn after the list so it covers it, and its own hit boxes are
        // added after the rows' boxes.
        if (selectedMatch != null) drawMatchDetails(ctx, px, py, pw, ph, selectedMatch, mx, my, delta);

        // Tooltip do slot do pokémon
        if (historyTooltip != null) {
            // The tooltip is lifted to z 400, above the team models drawn at z 100, so no model
            // can cover it.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0, 0, 400);
            parent.drawCustomTooltip(ctx, historyTooltip, tooltipX, tooltipY);
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Rows are 50 px tall inside a 55 px stride, leaving a 5 px gap. maskTop and maskBottom are
     * the list's clipped bounds, used both for hover and for the hit box.
     */
    private void drawMatchRow(class_332 ctx, int x, int y, int w, ArenaMatchHistoryEntryPayload m, int i, int mx, int my, int maskTop, int maskBottom) {
        int h = 50;
        boolean isVisible = y + h > maskTop && y < maskBottom;
        // Hover only counts on the part of the row inside the mask, and only when neither a
        // profile nor the details card is open, so a row half scrolled out of view cannot be
        // hovered through its hidden part.
        boolean isHover = isVisible && ClientState.getViewingProfile() == null && mx >= x && mx < x + w && my >= Math.max(y, maskTop) && my < Math.min(y + h, maskBottom) && selectedMatch == null;
        int accent = m.victory() ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        int bg = isHover ? ShellScreen.argb(255, 60, 70, 90) : ShellScreen.C_CARD;
        int border = isHover ? ShellScreen.T_W : ShellScreen.C_BDR;

        parent.drawPixelRoundedBox(ctx, x, y, w, h, bg, border);
        parent.drawPixelRoundedBox(ctx, x + 6, y + 8, 6, h - 16, accent, ShellScreen.argb(100, 0, 0, 0));

        t(ctx, (m.victory() ? Translations.translatePlain("gui.history.victory") : Translations.translatePlain("gui.history.defeat")) + " " + Translations.translatePlain("gui.history.versus") + " " + m.opponentName(), x + 20, y + 10, accent, 0.9f);
        // playedAtMs is epoch milliseconds, shown in the system's default time zone.
        String dateStr = DATE_FMT.format(Instant.ofEpochMilli(m.playedAtMs()).atZone(ZoneId.systemDefault()));
        t(ctx, m.ladderDisplayName() + "  •  " + dateStr, x + 20, y + 24, ShellScreen.T_DIM, 0.6f);

        if (m.ranked()) {
            // A non-negative delta gets an explicit plus sign, so 0 shows as "+0" and -12 as
            // "-12".
            String deltaText = (m.ratingDelta() >= 0 ? "+" : "") + m.ratingDelta();
            int deltaColor = m.ratingDelta() >= 0 ? ShellScreen.A_GREEN : ShellScreen.A_RED;
            // Right-aligned: the text width is multiplied by the 0.8 draw scale so the text ends
            // 15 px before the row's right edge.
            t(ctx, deltaText, x + w - (int)(textRenderer.method_1727(deltaText) * 0.8f) - 15, y + 18, deltaColor, 0.8f);
        }

        // The hit box is clipped to the mask, and its id carries the row index i, which
        // mouseClicked parses back to look up the match.
        if (isVisible && ClientState.getViewingProfile() == null) {
            int mTop = Math.max(y, maskTop);
            int mBottom = Math.min(y + h, maskBottom);
            parent.hits.add(new ShellScreen.Hit("history_match_" + i, x, mTop, w, mBottom - mTop));
        }
    }

    private void drawMatchDetails(class_332 ctx, int x, int y, int w, int h, ArenaMatchHistoryEntryPayload m, int mx, int my, float delta) {
        // Darkens the whole page behind the card.
        ctx.method_25294(x, y, x + w, y + h, ShellScreen.argb(200, 0, 0, 0));
        boolean viewingProfile = ClientState.getViewingProfile() != null;

        // The card is a fixed 360x260 centered in the page; for example, pw=400 puts it 20 px from
        // the left.
        int cw = 360, ch = 260, cx = x + (w - cw) / 2, cy = y + (h - ch) / 2;
        parent.drawPixelRoundedBox(ctx, cx, cy, cw, ch, ShellScreen.C_PANEL, ShellScreen.C_BDR);

        int accent = m.victory() ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        parent.drawTopRoundedBox(ctx, cx, cy, cw, 8, accent, accent);

        t(ctx, Translations.translatePlain("gui.history.details.title"), cx + 15, cy + 16, ShellScreen.T_W, 1.0f);

        int closeX = cx + cw - 25;
        int closeY = cy + 12;
        // The close button is 16x16, and its hover and hit box are skipped while a profile overlay
        // is open so it cannot react underneath.
        boolean closeHover = !viewingProfile && mx >= closeX && mx < closeX + 16 && my >= closeY && my < closeY + 16;
        int closeColor = closeHover ? ShellScreen.A_RED : ShellScreen.argb(255, 40, 40, 50);
        parent.drawPixelRoundedBox(ctx, closeX, closeY, 16, 16, closeColor, ShellScreen.C_BDR);
        t(ctx, "X", closeX + 5, closeY + 4, ShellScreen.T_W, 0.9f);

        if (!viewingProfile) parent.hits.add(new ShellScreen.Hit("history_close", closeX, closeY, 16, 16));

        // Own team starts 40 px below the card top, the opponent's team 100 px lower, and the
        // opponent header row sits 24 px above the card bottom.
        int topY = cy + 40;
        drawTeamSection(ctx, cx + 10, topY, cw - 20, Translations.translatePlain("gui.history.details.own_team"), m.ownTeam(), mx, my, delta, "own", viewingProfile);

        int bottomY = topY + 100;

        int headerY = cy + ch - 24;
        int headSize = 16;
        int headX = cx + 20;
        int headerY2 = headerY + 1;

        float nameScale = 0.9f;
        // The width is the unscaled text width multiplied by 0.9 and then 1.25, which leaves the
        // profile button a margin past the drawn name.
        int nameWidth = (int)(textRenderer.method_1727(m.opponentName()) * nameScale * 1.25f);

        int nameX = headX + headSize + 6;
        int btnWidth = 60;
        int btnX = nameX + nameWidth + 8;
        int btnHeight = 18;
        int btnY = headerY;

        boolean btnHover = !viewingProfile && mx >= btnX && mx < btnX + btnWidth && my >= btnY && my < btnY + btnHeight;
        parent.drawPixelRoundedBox(ctx, btnX, btnY, btnWidth, btnHeight, btnHover ? ShellScreen.C_CARD : ShellScreen.C_CARD2, ShellScreen.A_PUR);
        tc(ctx, Translations.translatePlain("gui.history.details.profile_button"), btnX + btnWidth / 2, btnY + 5, ShellScreen.T_W, 0.7f);

        // The opponent's name is put into the hit id; mouseClicked strips the prefix to recover it
        // for the profile request.
        if (!viewingProfile) parent.hits.add(new ShellScreen.Hit("view_profile_" + m.opponentName(), btnX, btnY, btnWidth, btnHeight));
        t(ctx, m.opponentName(), nameX, headerY2 + 3, ShellScreen.T_W, nameScale);
        drawPlayerHead(ctx, headX, headerY2, headSize, m.opponentUuid(), m.opponentName(), m.opponentTexture(), m.opponentSignature());

        drawTeamSection(ctx, cx + 10, bottomY, cw - 20, Translations.translatePlain("gui.history.details.opponent_team"), m.opponentTeam(), mx, my, delta, "opp", viewingProfile);
    }

    /**
     * Maps a type name, case-insensitively with the root locale, to an ARGB color using the
     * caller's alpha; any unrecognised name gets a neutral grey.
     */
    private int getTypeColor(String type, int alpha) {
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "normal" -> ShellScreen.argb(alpha, 0xA8, 0xA8, 0x78);
            case "fire" -> ShellScreen.argb(alpha, 0xF0, 0x80, 0x30);
            case "water" -> ShellScreen.argb(alpha, 0x68, 0x90, 0xF0);
            case "grass" -> ShellScreen.argb(alpha, 0x78, 0xC8, 0x50);
            case "electric" -> ShellScreen.argb(alpha, 0xF8, 0xD0, 0x30);
            case "ice" -> ShellScreen.argb(alpha, 0x98, 0xD8, 0xD8);
            case "fighting" -> ShellScreen.argb(alpha, 0xC0, 0x30, 0x28);
            case "poison" -> ShellScreen.argb(alpha, 0xA0, 0x40, 0xA0);
            case "ground" -> ShellScreen.argb(alpha, 0xE0, 0xC0, 0x68);
            case "flying" -> ShellScreen.argb(alpha, 0xA8, 0x90, 0xF0);
            case "psychic" -> ShellScreen.argb(alpha, 0xF8, 0x58, 0x88);
            case "bug" -> ShellScreen.argb(alpha, 0xA8, 0xB8, 0x20);
            case "rock" -> ShellScreen.argb(alpha, 0xB8, 0xA0, 0x38);
            case "ghost" -> ShellScreen.argb(alpha, 0x70, 0x58, 0x98);
            case "dragon" -> ShellScreen.argb(alpha, 0x70, 0x38, 0xF8);
            case "dark" -> ShellScreen.argb(alpha, 0x70, 0x58, 0x48);
            case "steel" -> ShellScreen.argb(alpha, 0xB8, 0xB8, 0xD0);
            case "fairy" -> ShellScreen.argb(alpha, 0xEE, 0x99, 0xAC);
            default -> ShellScreen.argb(alpha, 0x88, 0x88, 0x88);
        };
    }

    /**
     * Lays out at most six 52 px slots centered in the section. Example: three members give
     * totalW=156, so with w=340 the first slot starts 92 px from x. idSuffix and the slot index
     * form the model cache key, keeping own and opponent slots apart.
     */
    private void drawTeamSection(class_332 ctx, int x, int y, int w, String title, List<ArenaTransitionPokemonEntryPayload> team, int mx, int my, float delta, String idSuffix, boolean viewingProfile) {
        t(ctx, title, x + 10, y + 4, ShellScreen.T_DIM, 0.7f);
        int slotSize = 52;
        int totalW = Math.min(6, team.size()) * slotSize;
        int startX = x + (w - totalW) / 2;

        for (int i = 0; i < Math.min(6, team.size()); i++) {
            int sx = startX + i * slotSize, sy = y + 16;
            ArenaTransitionPokemonEntryPayload p = team.get(i);

            // A slot is tinted by its first type name at alpha 120; slots without type data get a
            // dark translucent box.
            if (p != null && p.typeNames() != null && !p.typeNames().isEmpty()) {
                String type1 = p.typeNames().get(0);
                int typeColor = getTypeColor(type1, 120);
                parent.drawPixelRoundedBox(ctx, sx + 2, sy + 2, slotSize - 4, slotSize - 4, typeColor, ShellScreen.C_BDR2);
            } else {
                parent.drawPixelRoundedBox(ctx, sx + 2, sy + 2, slotSize - 4, slotSize - 4, ShellScreen.argb(80, 0, 0, 0), ShellScreen.C_BDR2);
            }

            // Slots with no species key get no model and no tooltip.
            if (p != null && p.speciesKey() != null) {
                renderPokeModel(ctx, sx + slotSize/2, sy + slotSize - 10, p, delta, idSuffix + "_" + i);

                if (!viewingProfile && mx >= sx && mx < sx + slotSize && my >= sy && my < sy + slotSize) {
                    List<class_2561> tt = new ArrayList<>();
                    String pName = p.speciesName();
                    // Only the first letter is capitalised, so "pikachu" becomes "Pikachu"; a null
                    // or empty name is left as it is.
                    if (pName != null && !pName.isEmpty()) pName = pName.substring(0,1).toUpperCase(Locale.ROOT) + pName.substring(1);
                    tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.level", pName, p.level())).method_27695(class_124.field_1068, class_124.field_1067));

                    String itName = p.heldItemName();
                    if (itName != null && !itName.isEmpty()) {
                        // The held item name is read as an identifier and looked up in the item
                        // registry for its display name; if that throws, the raw id is shown with
                        // its namespace removed, underscores replaced by spaces and in upper case,
                        // so "minecraft:golden_apple" shows as "GOLDEN APPLE".
                        try {
                            class_2960 itemId = class_2960.method_60654(itName);
                            class_1792 item = class_7923.field_41178.method_10223(itemId);
                            tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.item")).method_27692(class_124.field_1080)
                                    .method_10852(class_2561.method_43473().method_10852(item.method_7848()).method_27692(class_124.field_1065)));
                        } catch (Exception e) {
                            String fallbackName = itName.replace("cobblemon:", "").replace("minecraft:", "").replace("_", " ").toUpperCase(Locale.ROOT);
                            tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.item")).method_27692(class_124.field_1080)
                                    .method_10852(class_2561.method_43470(fallbackName).method_27692(class_124.field_1065)));
                        }
                    } else {
                        tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.item.none")).method_27692(class_124.field_1080));
                    }

                    // Ability and nature names are used as translation keys.
                    class_5250 abilTrans = class_2561.method_43471(p.abilityName());
                    tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.ability")).method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43473().method_10852(abilTrans).method_27692(class_124.field_1075)));
                    class_5250 natTrans = class_2561.method_43471(p.natureName());
                    tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.nature")).method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43473().method_10852(natTrans).method_27692(class_124.field_1068)));

                    tt.add(class_2561.method_43470(Translations.translatePlain("gui.history.tooltip.moves")).method_27692(class_124.field_1080));
                    if (p.moveNames() != null) p.moveNames().forEach(m -> {
                        // A move name containing a dot is treated as a translation key, and any
                        // other name is shown as literal text.
                        class_5250 moveTrans = m.contains(".") ? class_2561.method_43471(m) : class_2561.method_43470(m);
                        tt.add(class_2561.method_43470("- ").method_27692(class_124.field_1060)
                                .method_10852(class_2561.method_43473().method_10852(moveTrans).method_27692(class_124.field_1060)));
                    });

                    // The tooltip is anchored at the mouse position; render draws it after
                    // everything else.
                    historyTooltip = tt; this.tooltipX = mx; this.tooltipY = my;
                }
            }
        }
    }

    /**
     * Builds and caches a Pokemon from the space-separated species key, then draws it rotated 25
     * degrees about Y at scale 4, raised 35 px and at z 100. Any exception skips the model for
     * that frame, leaving the slot box alone.
     */
    private void renderPokeModel(class_332 ctx, int x, int y, ArenaTransitionPokemonEntryPayload p, float delta, String idSuffix) {
        try {
            Pokemon pokemon = cachedPokemons.computeIfAbsent(idSuffix + p.speciesKey(), k -> {
                Pokemon pk = new Pokemon();
                String key = p.speciesKey();
                if (key != null) {
                    String[] parts = key.split(" ");
                    // The first token is parsed and applied as properties, and each later token is
                    // applied separately, so one bad token does not stop the others; a bare
                    // "shiny" is rewritten to "shiny=yes" before parsing.
                    try { PokemonProperties.Companion.parse(parts[0]).apply(pk); } catch (Exception ignored) {}
                    for (int i = 1; i < parts.length; i++) {
                        try {
                            String propStr = parts[i].equals("shiny") ? "shiny=yes" : parts[i];
                            PokemonProperties.Companion.parse(propStr).apply(pk);
                        } catch (Exception ignored) {}
                    }
                }
                return pk;
            });

            // Example: key "charizard shiny" in slot "own_2" gives the cache key "own_2charizard
            // shiny".
            FloatingState state = pokeStates.computeIfAbsent(idSuffix + p.speciesKey(), k -> new FloatingState());

            // The cached Pokemon's aspects are merged with each key token that has no colon, with
            // "shiny=yes" turned into "shiny", so "charizard shiny" adds "charizard" and "shiny".
            Set<String> activeAspects = new HashSet<>(pokemon.getAspects());
            if (p.speciesKey() != null) {
                for (String part : p.speciesKey().split(" ")) {
                    if (!part.contains(":")) activeAspects.add(part.replace("shiny=yes", "shiny"));
                }
            }
            state.setCurrentAspects(activeAspects);

            Quaternionf rot = new Quaternionf().rotationXYZ(0, (float) Math.toRadians(25.0), 0);
            ctx.method_51448().method_22903();
            try {
                ctx.method_51448().method_46416(x, y - 35, 100);
                ctx.method_51448().method_22905(4, 4, 1);

                PokemonGuiUtilsKt.drawProfilePokemon(
                        pokemon.getSpecies().getResourceIdentifier(),
                        ctx.method_51448(), rot, PoseType.PROFILE, state, delta, 4.5f, true, false, false,
                        1f, 1f, 1f, 1f, 0f, 0f
                );
            } finally {
                // Popping in a finally block keeps the pose stack balanced even when the draw call
                // throws.
                ctx.method_51448().method_22909();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Picks a skin in priority order: a connected player whose name matches case-insensitively
     * (whose UUID also replaces the given one), then the given texture value and signature, then
     * the default skin.
     */
    private void drawPlayerHead(class_332 ctx, int x, int y, int size, UUID uuid, String name, String txValue, String txSig) {
        class_2960 skinTexture = null;
        // Without a UUID, a name-based UUID is derived from "OfflinePlayer:" plus the name.
        UUID finalUuid = uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));

        if (client != null && client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry.method_2966().getName().equalsIgnoreCase(name)) {
                    skinTexture = entry.method_52810().comp_1626();
                    finalUuid = entry.method_2966().getId();
                    break;
                }
            }
        }

        // A texture value of "none" or a blank value counts as absent; a missing or "none"
        // signature is passed as an empty string.
        if (skinTexture == null && txValue != null && !txValue.isBlank() && !txValue.equals("none")) {
            GameProfile profile = new GameProfile(finalUuid, name);
            profile.getProperties().put("textures", new Property("textures", txValue, txSig != null && !txSig.equals("none") ? txSig : ""));
            skinTexture = class_310.method_1551().method_1582().method_52862(profile).comp_1626();
        }

        if (skinTexture == null) skinTexture = class_1068.method_4649();
        // Scales the 8x8 face to size, so size 16 draws at 2x.
        float scale = size / 8.0f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(scale, scale, 1f);
        // Draws the 8x8 face region at (8,8) of the 64x64 skin, then the hat overlay at (40,8) on
        // top of it.
        ctx.method_25290(skinTexture, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        ctx.method_25290(skinTexture, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button is handled, and nothing at all while a profile is being viewed.
        if (btn != 0) return false;
        if (ClientState.getViewingProfile() != null) return false;

        // With the details card open, every left click is consumed: the close box and the profile
        // button are tested first, and a click anywhere else closes the card.
        if (selectedMatch != null) {
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().equals("history_close") && parent.over((int)mx, (int)my, h.x(), h.y(), h.w(), h.h())) {
                    playClick(); selectedMatch = null; return true;
                }
                if (h.id().startsWith("view_profile_") && parent.over((int)mx, (int)my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    String targetName = h.id().replace("view_profile_", "");
                    // Clicking one's own name plays the click sound but sends no profile request.
                    if (!targetName.equals(ClientState.getPlayerName())) {
                        ClientPlayNetworking.send(new RequestUserProfilePacket(targetName));
                    }
                    return true;
                }
            }
            playClick(); selectedMatch = null; return true;
        }

        // The scrollbar accepts clicks 4 px wider than the track on each side and jumps straight
        // to the clicked position before a drag starts.
        if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
            isDraggingScrollbar = true; updateScrollFromMouse(my); return true;
        }

        List<ArenaMatchHistoryEntryPayload> list = ClientState.getRecentMatchHistory();
        for (ShellScreen.Hit h : parent.hits) {
            if (h.id().startsWith("history_match_") && parent.over((int)mx, (int)my, h.x(), h.y(), h.w(), h.h())) {
                // The index parsed from the hit id is checked against the current list, since the
                // list can change after the frame that created the box.
                int idx = Integer.parseInt(h.id().replace("history_match_", ""));
                if (idx >= 0 && idx < list.size()) {
                    playClick(); selectedMatch = list.get(idx); return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) { if (btn == 0) isDraggingScrollbar = false; return false;}
    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) { if (isDraggingScrollbar && selectedMatch == null && ClientState.getViewingProfile() == null) { updateScrollFromMouse(my); return true; } return false; }
    /**
     * Centers the handle on the cursor. Example: sBarH=145, sHandleH=71 and maxScroll=150, with
     * the cursor at sBarY + 72.5, give (72.5 - 35.5) / 74 = 0.5, so hScr becomes 75. It does
     * nothing when the handle fills the track or nothing can scroll.
     */
    private void updateScrollFromMouse(double my) {
        if (sBarH <= sHandleH || maxScroll <= 0) return;
        float pct = (float) (my - sBarY - (sHandleH / 2.0f)) / (sBarH - sHandleH);
        hScr = class_3532.method_15340((int)(pct * maxScroll), 0, maxScroll);
    }
    @Override
    public boolean mouseScrolled(double mx, double my, double hAmt, double vAmt) {
        if (ClientState.getViewingProfile() != null) return false;
        // Each wheel step moves 35 px in its direction, whatever its size; with the details card
        // open the event is left unhandled.
        if (selectedMatch == null) { hScr = class_3532.method_15340(hScr - (int)(Math.signum(vAmt) * 35), 0, maxScroll); return true; }
        return false;
    }
    /**
     * Plays the click sound at pitch 1.0; any failure is ignored so a missing sound cannot break
     * input handling.
     */
    private void playClick() { try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {} }
}
