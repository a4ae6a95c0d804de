/* Stand-in for Minecraft's Element (intermediary class_364, Mojang GuiEventListener): the input
   hooks of a screen or widget; each answers false (not handled) unless overridden. */
package net.minecraft;

public interface class_364 {
    /** mouseClicked(mouseX, mouseY, button) */
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased(mouseX, mouseY, button) */
    default boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged(mouseX, mouseY, button, deltaX, deltaY) */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount) */
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed(keyCode, scanCode, modifiers) */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped(chr, modifiers) */
    default boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
