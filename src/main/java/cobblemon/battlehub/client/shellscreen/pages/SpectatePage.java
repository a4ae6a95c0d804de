/*
 * Draws a scrollable list of the battles the client currently knows about, one card each with both
 * players' heads and names, six team slots per side with rendered Pokémon, turn count, elapsed
 * time and a watch button, plus a header button for spectating a random battle. Opening the page
 * only sends a request; every render rereads whatever list ClientState holds at that moment.
 * Render registers clickable rectangles in the parent's hit list, and mouseClicked matches the
 * cursor against them to send a SpectateArenaBattlePacket and close the screen. Scroll offset,
 * maximum and scrollbar geometry are computed during render and reused by the mouse handlers, so
 * those handlers act on the last drawn frame.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import app.tournament.Translations;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlePokemonPayload;
import cobblemon.battlehub.network.RequestActiveBattlesPacket;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;

import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.joml.Quaternionf;

public class SpectatePage extends AbstractShellPage {

    private int scrollOffset = 0;
    private int maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    /**
     * Scrollbar track rectangle and handle height, rewritten on each render that has at least one
     * battle; the click, drag and scroll handlers read them.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    /**
     * One FloatingState per team slot, keyed by the slot id built in battleCard, created on first
     * draw and then reused so each model keeps its own state from frame to frame.
     */
    private final Map<String, FloatingState> spectatePokeStates = new HashMap<>();

    public SpectatePage(ShellScreen parent) {
        super(parent);
    }

    /** Asks the server for the battles in progress; its answer fills the list this page draws. */
    @Override
    public void onOpen() {
        ClientPlayNetworking.send(new RequestActiveBattlesPacket());
    }

    /**
     * Turns a GUI-space rectangle into a scissor box in framebuffer pixels: both corners go
     * through the current pose matrix, then get multiplied by the window scale, and Y is flipped
     * because the scissor origin is the bottom-left corner.
     */
    private void enablePerfectScissor(class_332 graphics, int x, int y, int w, int h) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        
        org.joml.Matrix4f mat = graphics.method_51448().method_23760().method_23761();
        
        org.joml.Vector4f top = new org.joml.Vector4f(x, y, 0, 1.0f).mul(mat);
        org.joml.Vector4f bot = new org.joml.Vector4f(x + w, y + h, 0, 1.0f).mul(mat);

        int physX = (int) Math.round(top.x() * scale);
        // Y flip example: with scale 2, framebuffer height 1000 and an identity matrix, a box
        // whose bottom is at y 144 gets physY = 1000 - 288 = 712.
        int physY = (int) Math.round((client.method_22683().method_4506()) - (bot.y() * scale));
        int physW = (int) Math.round((bot.x() - top.x()) * scale);
        int physH = (int) Math.round((bot.y() - top.y()) * scale);

        // Each value is clamped at 0, so a box partly off screen never passes a negative origin or
        // size.
        com.mojang.blaze3d.systems.RenderSystem.enableScissor(Math.max(0, physX), Math.max(0, physY), Math.max(0, physW), Math.max(0, physH));
    }

    @Override
    public void render(class_332 g, int mx, int my, float delta, int x, int y, int w, int h) {
        List<ActiveBattlePayload> sessions = ClientState.getActiveBattlesList();
        int totalBattles = sessions.size();
        
        // --- Header ---
        int logoX = x + 8, logoY = y + 10;
        g.method_25294(logoX, logoY + 3, logoX + 10, logoY + 7, ShellScreen.A_PUR);
        g.method_25294(logoX + 3, logoY + 1, logoX + 7, logoY + 9, ShellScreen.A_PUR);
        g.method_25294(logoX + 4, logoY + 4, logoX + 6, logoY + 6, ShellScreen.C_PANEL);

        t(g, Translations.translatePlain("gui.spectate.title"), x + 22, y + 9, ShellScreen.T_W, 1.05f);
        t(g, Translations.translatePlain("gui.spectate.subtitle", totalBattles), x + 22, y + 22, ShellScreen.T_DIM, 0.68f);

        // --- Random Spectate Button (Right Aligned, In Header) ---
        String randomTxt = Translations.translatePlain("gui.spectate.random");
        float randScale = 0.75f; float randPadX = 12.0f; float randH = 22.0f;
        // Width is the text width times the draw scale times 1.25, plus 12 px padding per side;
        // text 60 wide gives 60 * 0.75 * 1.25 = 56 + 24 = 80.
        int randW = Math.round(textRenderer.method_1727(randomTxt) * randScale * 1.25f) + (int)(randPadX * 2);
        int randX = x + w - randW - 8; int randY = y + 12;
        boolean randHov = mx >= randX && mx < randX + randW && my >= randY && my < randY + (int)randH;
        int randBg = randHov ? ShellScreen.argb(255, 180, 80, 255) : ShellScreen.argb(255, 128, 60, 200);
        parent.drawPixelRoundedBox(g, randX, randY, randW, (int)randH, randBg, ShellScreen.C_BDR2);
        tc(g, randomTxt, randX + randW/2, randY + 7, ShellScreen.T_W, randScale);
        // Registered before the empty check, so the random button stays clickable even when no
        // battles are listed.
        parent.hits.add(new ShellScreen.Hit("SPECTATE_RANDOM", randX, randY, randW, (int)randH));

        // With no battles the method returns here, before the scissor, the cards and the
        // scrollbar, and scrollOffset and maxScroll keep their last values.
        if (totalBattles == 0) {
            tc(g, Translations.translatePlain("gui.spectate.empty"), x + w/2, y + h/2, ShellScreen.T_DIM, 0.78f);
            return;
        }

        int listY = y + 44; int listH = h - 55;
        int cardH = 94; int spacing = 10;
        // Overflow of the stacked cards past the list height; 3 battles at 104 px each in a 200 px
        // list give 312 - 200 = 112.
        maxScroll = Math.max(0, (totalBattles * (cardH + spacing)) - listH);
        // Re-clamped every frame because the battle list can shrink between frames and leave the
        // old offset past the new end.
        scrollOffset = net.minecraft.class_3532.method_15340(scrollOffset, 0, maxScroll);

        int currentY = listY - scrollOffset;
        // The scissor only clips drawing, so each card also gets the list's top and bottom to clip
        // its own hover and hit areas.
        enablePerfectScissor(g, x, listY, w, listH);

        for (int i = 0; i < totalBattles; i++) {
            battleCard(g, x + 12, currentY, w - 24, cardH, sessions.get(i), mx, my, delta, listY, listY + listH);
            currentY += cardH + spacing;
        }

        RenderSystem.disableScissor();

        // --- Scrollbar ---
        sBarW = 6; sBarH = listH; sBarX = x + w - 8; sBarY = listY;
        // Handle height shrinks as overflow grows, with a 15 px minimum; a 200 px track with
        // maxScroll 112 gives 40000 / 312 = 128.
        sHandleH = Math.max(15, sBarH * sBarH / Math.max(1, sBarH + maxScroll));
        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(g, sBarX, sBarY, sBarW, sBarH, ShellScreen.argb(50, 0, 0, 0), ShellScreen.C_BDR);
            float scrollPct = (float) scrollOffset / maxScroll;
            // The handle's top moves over the track length minus its own height, so at full scroll
            // its bottom meets the track's bottom.
            int hy = sBarY + (int) (scrollPct * (sBarH - sHandleH));
            int barCol = isDraggingScrollbar ? ShellScreen.argb(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(g, sBarX, hy, sBarW, sHandleH, barCol, barCol);
        }
    }

    private void battleCard(class_332 g, int x, int y, int w, int h,
                            ActiveBattlePayload battle, int mx, int my, float partialTicks, int availTop, int availBot) {
        // A card counts as visible when any part of it overlaps the list area; hover then uses
        // only the overlapping part.
        boolean isVisible = (y + h > availTop) && (y < availBot);
        boolean hov = isVisible && mx >= x && mx < x + w && my >= Math.max(y, availTop) && my < Math.min(y + h, availBot);
        boolean isTour = battle.isTournament();
        // Neither a queue match nor a tournament counts as custom; this picks the footer text
        // below.
        boolean isCustom = !battle.isQueueMatch() && !battle.isTournament();
        
        int bg = hov ? ShellScreen.argb(255, 22, 18, 30) : ShellScreen.C_CARD;
        int bdr = isTour ? ShellScreen.A_GOLD : ShellScreen.C_BDR;
        
        parent.drawPixelRoundedBox(g, x, y, w, h, bg, bdr);

        // --- Layout ---
        int pSize = 24; int pGap = 2;
        int iconX = x + 16; int iconY = y + 16;

        // Player 1 (Left)
        parent.drawPixelRoundedBox(g, iconX, iconY, pSize, pSize, ShellScreen.argb(255, 30, 24, 40), ShellScreen.C_BDR2);
        // The player's skin comes from the connection's player list by name; with no connection or
        // no entry a fallback texture is drawn.
        class_640 e1 = client.method_1562() != null ? client.method_1562().method_2874(battle.player1Name()) : null;
        class_7532.method_44443(g, e1 != null ? e1.method_52810().comp_1626() : class_1068.method_4649(), iconX + 4, iconY + 4, 16);
        t(g, battle.player1Name(), iconX + pSize + 8, iconY + 6, ShellScreen.T_W, 0.9f);

        // Player 2 (Right)
        int iconX2 = x + w - pSize - 16;
        parent.drawPixelRoundedBox(g, iconX2, iconY, pSize, pSize, ShellScreen.argb(255, 30, 24, 40), ShellScreen.A_RED);
        class_640 e2 = client.method_1562() != null ? client.method_1562().method_2874(battle.player2Name()) : null;
        class_7532.method_44443(g, e2 != null ? e2.method_52810().comp_1626() : class_1068.method_4649(), iconX2 + 4, iconY + 4, 16);
        // Uses the same 0.9 * 1.25 width factor as the header button, so player 2's name ends 8 px
        // left of its avatar.
        int nWidth2 = Math.round(client.field_1772.method_1727(battle.player2Name()) * 0.9f * 1.25f);
        t(g, battle.player2Name(), iconX2 - nWidth2 - 8, iconY + 6, ShellScreen.T_W, 0.9f);

        // Teams under the avatars
        int teamY = iconY + pSize + 6;
        // Always six slots; positions past the team size are drawn as empty boxes with a blank id
        // and no model.
        for (int i = 0; i < 6; i++) {
            if (i < battle.player1Team().size()) {
                ActiveBattlePokemonPayload p = battle.player1Team().get(i);
                // The id combines side, session id and index, so each slot gets its own
                // FloatingState in spectatePokeStates.
                drawSmallSlot(g, iconX + (i * (pSize + pGap)), teamY, p.speciesKey(), p.fainted(), partialTicks, "p1_" + battle.sessionId() + "_" + i);
            } else {
                drawSmallSlot(g, iconX + (i * (pSize + pGap)), teamY, null, false, partialTicks, "");
            }
        }
        
        int iconY2 = teamY;
        int teamsW = 6 * (pSize + pGap);
        for (int i = 0; i < 6; i++) {
            // Right-aligns player 2's row: six slots of 26 px give teamsW 156, starting 16 px in
            // from the card's right edge.
            int tX = x + w - 16 - teamsW;
            if (i < battle.player2Team().size()) {
                ActiveBattlePokemonPayload p = battle.player2Team().get(i);
                drawSmallSlot(g, tX + (i * (pSize + pGap)), iconY2, p.speciesKey(), p.fainted(), partialTicks, "p2_" + battle.sessionId() + "_" + i);
            } else {
                drawSmallSlot(g, tX + (i * (pSize + pGap)), iconY2, null, false, partialTicks, "");
            }
        }

        int cardCX = x + w/2;
        tc(g, Translations.translatePlain("gui.spectate.turn", battle.turn()), cardCX, iconY - 2, ShellScreen.T_DIM, 0.7f);
        
        // --- Live Battle Timer ---
        long elapsedSecs = 0;
        // A start time of 0 or less leaves the timer at 00:00; Math.max keeps a start time ahead
        // of the local clock from going negative. 125000 ms elapsed gives 125 s, shown as "02:05".
        if (battle.battleStartTimeMs() > 0) {
            long now = System.currentTimeMillis();
            elapsedSecs = Math.max(0, now - battle.battleStartTimeMs()) / 1000;
        }
        String timerTxt = String.format("%02d:%02d", elapsedSecs / 60, elapsedSecs % 60);
        tc(g, timerTxt, cardCX, iconY + 8, ShellScreen.A_GOLD, 0.7f);
        
        tc(g, Translations.translatePlain("gui.spectate.vs"), cardCX, iconY + 22, ShellScreen.T_W, 1.4f);

        // --- Spectate Button ---
        int btnW = 70; int btnH = 20; int btnX = cardCX - btnW/2; int btnY = iconY + 42;
        // Like the card hover, button hover counts only the part inside the list area.
        boolean btnHov = isVisible && mx >= btnX && mx < btnX + btnW && my >= Math.max(btnY, availTop) && my < Math.min(btnY + btnH, availBot);
        int btnBg = btnHov ? ShellScreen.argb(255, 100, 220, 255) : ShellScreen.A_PUR;
        parent.drawPixelRoundedBox(g, btnX, btnY, btnW, btnH, btnBg, ShellScreen.C_BDR2);
        tc(g, Translations.translatePlain("gui.spectate.watch"), cardCX, btnY + 6, ShellScreen.T_W, 0.8f);
        
        // The hit rectangle is cut to the visible list area; a button at y 30 with the list
        // starting at 44 registers from 44 to 50 only.
        if (isVisible) {
            int clipY = Math.max(btnY, availTop);
            int clipH = Math.min(btnY + btnH, availBot) - clipY;
            parent.hits.add(new ShellScreen.Hit("SPECTATE_" + battle.sessionId().toString(), btnX, clipY, btnW, clipH));
        }

        // --- Bottom Status Bar ---
        g.method_25294(x + 2, y + h - 18, x + w - 2, y + h - 17, isTour ? ShellScreen.argb(100, 255, 215, 0) : ShellScreen.C_BDR);
        // Tournament wins over the other kinds; otherwise custom, then ranked or casual; the
        // format name is passed into each translation.
        String footerKey = ""; int footerColor = ShellScreen.T_DIM;
        if (isTour) { footerKey = "gui.spectate.footer.tournament"; footerColor = ShellScreen.A_GOLD; }
        else if (isCustom) { footerKey = "gui.spectate.footer.custom";}
        else { footerKey = battle.isRanked() ? "gui.spectate.footer.ranked" : "gui.spectate.footer.casual";}
        t(g, Translations.translatePlain(footerKey, battle.formatName()), x + 16, y + h - 12, footerColor, 0.6f);
    }

    /**
     * The key holds a species identifier followed by space-separated aspects, with "shiny=yes"
     * turned into "shiny"; an identifier that fails to parse, or any other exception while
     * drawing, shows "?" instead.
     */
    private void drawSmallSlot(class_332 g, int x, int y, String key, boolean fainted, float partialTicks, String id) {
        int pSize = 24;
        parent.drawPixelRoundedBox(g, x, y, pSize, pSize, ShellScreen.C_BASE, ShellScreen.C_BDR);
        if (key != null && !key.isBlank()) {
            try {
                String[] parts = key.split(" ");
                net.minecraft.class_2960 speciesId = net.minecraft.class_2960.method_60654(parts[0]);
                FloatingState state = spectatePokeStates.computeIfAbsent(id, k -> new FloatingState());
                Set<String> aspects = new HashSet<>();
                for (int i = 1; i < parts.length; i++) aspects.add(parts[i].equals("shiny=yes") ? "shiny" : parts[i]);
                state.setCurrentAspects(aspects);
                Quaternionf rot = new Quaternionf().rotationXYZ(0, (float) Math.toRadians(20), 0);
                // The push is paired with the pop in the finally block, so an exception from the
                // model draw still leaves the matrix stack balanced.
                g.method_51448().method_22903();
                try {
                    g.method_51448().method_46416(x + (float) pSize / 2 - 1f, y + 2.5f, 0);
                    g.method_51448().method_22905(1.75f, 1.75f, 1f);
                    PokemonGuiUtilsKt.drawProfilePokemon(speciesId, g.method_51448(), rot, PoseType.PROFILE, state, partialTicks, 4.5f, true, false, false, 1.0f, 1.0f, 1.0f, fainted ? 0.3f : 1.0f, 0f, 0f);
                } finally {
                    g.method_51448().method_22909();
                }
            } catch (Exception ignored) { 
                tc(g, "?", x + pSize/2, y + 8, ShellScreen.T_W, 0.7f); 
            }
        }
        // The fainted overlay is drawn even when the key is blank and no model was drawn.
        if (fainted) {
            parent.drawPixelRoundedBox(g, x, y, pSize, pSize, ShellScreen.argb(150, 255, 0, 0), ShellScreen.A_RED);
            t(g, "X", x + 8, y + 6, ShellScreen.T_W, 0.8f);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button is handled; the scrollbar hit zone extends 4 px past the track on
        // each side to make the thin bar easier to grab.
        if (btn == 0) {
            // Scrollbar click
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                this.isDraggingScrollbar = true;
                // Jumps the handle to the cursor right away and starts a drag that mouseDragged
                // continues until release.
                updateScrollFromMouse(my);
                return true;
            }

            // Scans the rectangles registered by the last render and acts on the first one under
            // the cursor.
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("SPECTATE_") && !h.id().equals("SPECTATE_RANDOM") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    // What remains after removing the prefix is the session id; UUID.fromString
                    // throws on any text that is not a UUID.
                    String sid = h.id().replace("SPECTATE_", "");
                    ClientPlayNetworking.send(new SpectateArenaBattlePacket(Optional.of(UUID.fromString(sid))));
                    // The screen closes right after the request goes out.
                    parent.method_25419();
                    return true;
                }
                if (h.id().equals("SPECTATE_RANDOM") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    ClientPlayNetworking.send(new SpectateArenaBattlePacket(Optional.empty()));
                    parent.method_25419();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Releasing the left button anywhere ends the drag; returning false leaves the event to
        // other handlers.
        if (btn == 0) this.isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double my) {
        if (sBarH > sHandleH && maxScroll > 0) {
            // Maps the cursor so the handle's centre follows it; with track top 44, height 200,
            // handle 128 and maxScroll 112, my 144 gives (144 - 44 - 64) / 72 = 0.5, so the offset
            // is 56.
            float rPct = (float) (my - sBarY - (sHandleH / 2.0F)) / (sBarH - sHandleH);
            scrollOffset = (int) (rPct * maxScroll);
            scrollOffset = net.minecraft.class_3532.method_15340(scrollOffset, 0, maxScroll);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        // Each wheel unit moves 25 px; a positive value scrolls toward the top. The result is
        // clamped against the maxScroll from the last render.
        scrollOffset -= (int)(v * 25);
        scrollOffset = net.minecraft.class_3532.method_15340(scrollOffset, 0, maxScroll);
        return true;
    }

    private void playClick() {
        // Plays the "cobblemon:gui.click" sound at pitch 1.0; any exception is swallowed, so a
        // sound failure never blocks the click action.
        try { class_310.method_1551().method_1483().method_4873(net.minecraft.class_1109.method_4758(net.minecraft.class_3414.method_47908(net.minecraft.class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {}
    }
}
