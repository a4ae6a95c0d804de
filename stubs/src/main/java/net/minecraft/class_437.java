/*
 * Stand-in for Minecraft's Screen (intermediary class_437): a screen with the client, the font and the
 * scaled size it was opened at; its title is not kept (nothing reads it). init(client, width, height)
 * (called by setScreen) sets them and runs the screen's own init. Escape closes it when
 * shouldCloseOnEsc allows; close returns to no screen. It has no child widgets and draws no background.
 */
package net.minecraft;

public abstract class class_437 implements class_4068, class_364 {
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init() */
    protected void method_25426() {}

    /** render(context, mouseX, mouseY, delta): the background, then (here) nothing else. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /** renderBackground(context, mouseX, mouseY, delta): the game's blur and darkening are not drawn. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /** keyPressed: escape closes the screen when shouldCloseOnEsc() allows it. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Other keys answer false here, while the game's Screen first passes them to the focused
        // child and moves focus on tab and arrows.
        return false;
    }

    /** shouldCloseOnEsc() */
    public boolean method_25422() {
        return true;
    }

    /** shouldPause() */
    public boolean method_25421() {
        return true;
    }

    /** tick() */
    public void method_25393() {}

    /** close() */
    public void method_25419() {
        field_22787.method_1507(null);
    }
}
