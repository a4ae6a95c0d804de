/*
 * Base class for pages drawn inside a ShellScreen: each subclass must implement render and
 * mouseClicked. The other input hooks return false by default, telling the caller the event was
 * not consumed, and tick and onOpen do nothing unless overridden. The client and its text renderer
 * are captured once at construction. The drawing helpers forward to the parent screen, so every
 * page shares its styling.
 */
package cobblemon.battlehub.client.shellscreen;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public abstract class AbstractShellPage {
    protected final ShellScreen parent;
    protected final class_310 client;
    protected final class_327 textRenderer;

    public AbstractShellPage(ShellScreen parent) {
        this.parent = parent;
        this.client = class_310.method_1551();
        this.textRenderer = client.field_1772;
    }

    /**
     * Receives the rectangle x, y, width, height assigned to the page, alongside the mouse
     * position and frame delta.
     */
    public abstract void render(class_332 ctx, int mouseX, int mouseY, float delta, int x, int y, int width, int height);

    public abstract boolean mouseClicked(double mouseX, double mouseY, int button);

    /**
     * Returning false lets the parent pass the scroll on to other handlers.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void tick() {
    }

    public void onOpen() {
    }

    protected void t(class_332 ctx, String text, int x, int y, int color, float scale) {
        parent.t(ctx, text, x, y, color, scale);
    }

    protected void tc(class_332 ctx, String text, int x, int y, int color, float scale) {
        parent.tc(ctx, text, x, y, color, scale);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char chr, int modifiers) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /**
     * Forwards a box draw with background bg and border br to the parent screen.
     */
    protected void drawBorder(class_332 ctx, int x, int y, int w, int h, int bg, int br) {
        parent.drawBorder(ctx, x, y, w, h, bg, br);
    }

    protected void card(class_332 ctx, int x, int y, int w, int h) {
        parent.card(ctx, x, y, w, h);
    }
}
