/*
 * Lead-selection screen drawn over the battle transition: drawing and slot hit tests go to the
 * shared BattleTransitionOverlay, clicks on own Pokémon toggle slots there, and the confirm button
 * sends a SelectArenaLeadPacket with the chosen slots once all leads are picked. Each screen tick
 * keeps BattleClientState marked active, so the arena battle state can't lapse while the screen is
 * open. Escape does not close it; it closes itself when the overlay goes inactive or its time runs
 * out, and closing clears the overlay.
 */
package cobblemon.battlehub.client;

import app.tournament.Translations;

import cobblemon.battlehub.network.SelectArenaLeadPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;

public class BattleLeadPreviewScreen extends class_437 {

    private final BattleTransitionOverlay overlay;
    /**
     * True after the packet was sent for the current choice; blocks a second send and gives the
     * button its confirmed look.
     */
    private boolean leadSelectionConfirmed = false;

    /**
     * Button size in pixels, shared by the hit test and the drawing so both cover the same area.
     */
    private final int BTN_WIDTH = 160;
    private final int BTN_HEIGHT = 28;

    public BattleLeadPreviewScreen() {
        super(class_2561.method_43470(Translations.translatePlain("gui.battle.lead.title")));
        this.overlay = BattleTransitionOverlay.getInstance();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Marks the arena battle active as soon as the screen opens, before its first tick.
        BattleClientState.forceActivateArenaBattle();
    }

    @Override
    public void method_25393() {
        // Repeated every tick: forceActivateArenaBattle lifts the pending transition to at least
        // 20 ticks and BattleClientState.tick removes one, so hasPendingTransition stays true (20
        // → 19) until a Cobblemon client battle exists and tick sets it to 0.
        BattleClientState.forceActivateArenaBattle();
        overlay.tick();
        BattleClientState.tick();
        // The screen closes as soon as the overlay turns inactive.
        if (!overlay.isActive()) {
            method_25419();
            return;
        }
        // Otherwise it closes only once the overlay's ticks are used up and, by the trace above, a
        // client battle has started.
        if (overlay.getRemainingTicks() <= 0 && !BattleClientState.hasPendingTransition()) {
            method_25419();
        }
    }

 // ─── Fondo, cartas y confirmación ───────────────────────────────
 @Override
 public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
 }

 @Override
 public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
     // Hover slots are read again each frame from the overlay's hit tests, given the screen size
     // so they match what the overlay draws.
     int hoveredOwnSlot = overlay.getOwnPartySlotAt(mouseX, mouseY, this.field_22789, this.field_22790);
     int hoveredEnemySlot = overlay.getOpponentSlotAt(mouseX, mouseY, this.field_22789, this.field_22790);

     overlay.render(context, this.field_22789, this.field_22790, delta,
             overlay.getSelectedOwnSlots(), hoveredOwnSlot, hoveredEnemySlot);

     // Button
     drawConfirmButton(context, mouseX, mouseY);

     // super runs after the overlay and button, so anything it draws lies on top.
     super.method_25394(context, mouseX, mouseY, delta);
 }

 // ─── Mouse logic ────────────────────────────────────────────
 @Override
 public boolean method_25402(double mouseX, double mouseY, int button) {
     // Only button 0, the primary button, acts; other buttons and clicks outside every target are
     // still consumed.
     if (button != 0) return true;

     // Click en Pokémon propio para seleccionar líder
     int clickedSlot = overlay.getOwnPartySlotAt(mouseX, mouseY, this.field_22789, this.field_22790);
     // A click on an own slot without a Pokémon falls through to the confirm-button test.
     if (clickedSlot >= 0 && overlay.hasOwnPokemonAt(clickedSlot)) {
         boolean added = overlay.toggleOwnSlot(clickedSlot);
         // Only a toggle that adds a slot resets the confirmation and plays the click; removing a
         // slot leaves leadSelectionConfirmed unchanged.
         if (added) {
             // La confirmación debe repetirse si cambia la elección.
             leadSelectionConfirmed = false;
             playClickSound();
         }
         return true;
     }

     // Botón de confirmación
     if (isOverConfirmButton(mouseX, mouseY)) {
         // Sends at most once per choice: nothing happens until every lead is picked, and after a
         // send the button stays inert until an added slot resets leadSelectionConfirmed.
         if (overlay.hasAllLeadsSelected() && !leadSelectionConfirmed) {
            ClientPlayNetworking.send(
                 new SelectArenaLeadPacket(overlay.getSelectedOwnSlots()));
            leadSelectionConfirmed = true;
            playClickSound();
        }
        return true;
    }

    return true;
}

     // ─── Teclas ─────────────────────────────────────────────────
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC no cierra esta pantalla durante la selección.
        if (keyCode == 256) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // Impedir cerrar con ESC
    @Override
    public boolean method_25422() {
        return false;
    }

    // No pausar el juego
    @Override
    public boolean method_25421() {
        return false;
    }

 @Override
 public void method_25419() {
     // Overlay and confirmation are reset before the screen leaves.
     overlay.clear();
     leadSelectionConfirmed = false;

     class_310 client = class_310.method_1551();
     // The current screen is replaced only if it is still this one, so a screen opened in the
     // meantime stays open.
     if (client.field_1755 == this) {
         client.method_1507(null);
     }
 }

 private boolean isOverConfirmButton(double mouseX, double mouseY) {
     // Centered: for a width of 480, btnX is 240 - 80 = 160; the Y comes from
     // BattleTransitionOverlay so the button and the overlay layout agree.
     int btnX = this.field_22789 / 2 - BTN_WIDTH / 2;
     int btnY = BattleTransitionOverlay.getConfirmButtonY(this.field_22790);
     return mouseX >= btnX && mouseX < btnX + BTN_WIDTH && mouseY >= btnY && mouseY < btnY + BTN_HEIGHT;
 }

 private void drawConfirmButton(class_332 context, int mouseX, int mouseY) {
     int btnX = this.field_22789 / 2 - BTN_WIDTH / 2;
     int btnY = BattleTransitionOverlay.getConfirmButtonY(this.field_22790);

     boolean allSelected = overlay.hasAllLeadsSelected();
     boolean isHovered = isOverConfirmButton(mouseX, mouseY);

     // Three looks: grey with a red icon while leads are missing, red with a green icon when all
     // are picked but not sent, dark with a cyan border once confirmed; hovering lightens only the
     // last two.
     int bgColor = packArgb(255, 45, 50, 55);
     int borderColor = packArgb(255, 25, 30, 35);
     int textColor = packArgb(255, 140, 145, 150);
     int iconColor = packArgb(255, 220, 50, 50);

     if (allSelected) {
         if (leadSelectionConfirmed) {
             bgColor = isHovered ? packArgb(255, 55, 60, 65) : packArgb(255, 40, 45, 50);
             borderColor = packArgb(255, 0, 180, 220);
             textColor = packArgb(255, 255, 255, 255);
             iconColor = packArgb(255, 0, 220, 255);
         } else {
             bgColor = isHovered ? packArgb(255, 245, 60, 75) : packArgb(255, 220, 25, 45);
             borderColor = packArgb(255, 130, 15, 25);
             textColor = packArgb(255, 255, 255, 255);
             iconColor = packArgb(255, 85, 220, 135);
         }
     }

     // Sombra
     drawRoundedButtonShape(context, btnX, btnY + 4, BTN_WIDTH, BTN_HEIGHT, packArgb(140, 0, 0, 0), packArgb(0, 0, 0, 0), false);
     // Botón
     drawRoundedButtonShape(context, btnX, btnY, BTN_WIDTH, BTN_HEIGHT, bgColor, borderColor, true);

     // Icono izquierdo
     int iconPadLeft = 10;
     int iconSize = 6;
     // Centers the icon vertically: 28 / 2 - 6 / 2 puts its top 11 pixels below btnY.
     int iconY = btnY + (BTN_HEIGHT / 2) - (iconSize / 2);
     // A dark frame one pixel wider than the icon on each side, then the icon, then a translucent
     // 2x2 highlight at its top-left.
     context.method_25294(btnX + iconPadLeft - 1, iconY - 1, btnX + iconPadLeft + iconSize + 1, iconY + iconSize + 1, packArgb(255, 15, 15, 15));
     context.method_25294(btnX + iconPadLeft, iconY, btnX + iconPadLeft + iconSize, iconY + iconSize, iconColor);
     context.method_25294(btnX + iconPadLeft + 1, iconY + 1, btnX + iconPadLeft + 3, iconY + 3, packArgb(150, 255, 255, 255));

     // Right-hand marker: two bars while ready to send, one cyan block once sent, one grey block
     // otherwise.
     if (allSelected && !leadSelectionConfirmed) {
         context.method_25294(btnX + BTN_WIDTH - 16, btnY + 8, btnX + BTN_WIDTH - 10, btnY + 10, packArgb(255, 255, 204, 0));
         context.method_25294(btnX + BTN_WIDTH - 16, btnY + 14, btnX + BTN_WIDTH - 10, btnY + 16, packArgb(255, 85, 220, 135));
     } else if (leadSelectionConfirmed) {
         context.method_25294(btnX + BTN_WIDTH - 16, btnY + 10, btnX + BTN_WIDTH - 10, btnY + 14, packArgb(255, 0, 220, 255));
     } else {
         context.method_25294(btnX + BTN_WIDTH - 16, btnY + 10, btnX + BTN_WIDTH - 10, btnY + 14, packArgb(255, 80, 80, 80));
     }

     String btnText = leadSelectionConfirmed
             ? Translations.translatePlain("gui.battle.lead.confirmed")
             : Translations.translatePlain("gui.battle.lead.confirm_leads");
     int textW = this.field_22793.method_1727(btnText);
     // Text is centered, then moved 4 pixels right, away from the icon; a 100-pixel text on the
     // 160-pixel button starts at btnX + 34.
     int textX = btnX + (BTN_WIDTH - textW) / 2 + 4;
     int textY = btnY + (BTN_HEIGHT / 2) - 4;
     context.method_25303(this.field_22793, btnText, textX, textY, textColor);
 }


 /**
  * Draws a rectangle with cut corners: edges are inset by 2 pixels and one pixel per corner fills
  * the diagonal. The border is drawn only when borderColor's top byte is nonzero; the shadow
  * passes packArgb(0, 0, 0, 0) = 0, so it gets the fill only.
  */
 private void drawRoundedButtonShape(class_332 context, int x, int y, int width, int height, int bgColor, int borderColor, boolean highlightTop) {
     if (borderColor >> 24 != 0) {
         context.method_25294(x + 2, y, x + width - 2, y + 1, borderColor);
         context.method_25294(x + 2, y + height - 1, x + width - 2, y + height, borderColor);
         context.method_25294(x, y + 2, x + 1, y + height - 2, borderColor);
         context.method_25294(x + width - 1, y + 2, x + width, y + height - 2, borderColor);
         context.method_25294(x + 1, y + 1, x + 2, y + 2, borderColor);
         context.method_25294(x + width - 2, y + 1, x + width - 1, y + 2, borderColor);
         context.method_25294(x + 1, y + height - 2, x + 2, y + height - 1, borderColor);
         context.method_25294(x + width - 2, y + height - 2, x + width - 1, y + height - 1, borderColor);
     }
     context.method_25294(x + 2, y + 1, x + width - 2, y + height - 1, bgColor);
     context.method_25294(x + 1, y + 2, x + 2, y + height - 2, bgColor);
     context.method_25294(x + width - 2, y + 2, x + width - 1, y + height - 2, bgColor);
     if (highlightTop) {
         // A translucent white strip over the top two rows of the fill.
         context.method_25294(x + 2, y + 1, x + width - 2, y + 3, packArgb(40, 255, 255, 255));
     }
 }

    private static int packArgb(int alpha, int red, int green, int blue) {
        // Components are not masked, so each must be 0-255; packArgb(255, 45, 50, 55) is
        // 0xFF2D3237.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private void playClickSound() {
        try {
            // Plays the sound cobblemon gui.click; any failure is ignored so a click never breaks
            // the screen.
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4758(
                            class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {}
    }
 }
