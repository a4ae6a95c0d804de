/* Stand-in for Minecraft's ClickableWidget (intermediary class_339, Mojang AbstractWidget): a widget
   with a position, size, visibility and focus (its message is not kept); render draws it (renderWidget) only while
   it is visible. */
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    /** visible */
    public boolean field_22764 = true;
    private boolean focused;

    /**
     * The message is ignored; the game's widget keeps it as its text.
     */
    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget(context, mouseX, mouseY, delta) */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** getX() */ public int method_46426() { return x; }
    /** getY() */ public int method_46427() { return y; }
    /** getWidth() */ public int method_25368() { return field_22758; }
    /** getHeight() */ public int method_25364() { return field_22759; }

    /** setX(x) */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY(y) */
    public void method_46419(int y) {
        this.y = y;
    }

    /** setWidth(width) */
    public void method_25358(int width) {
        this.field_22758 = width;
    }

    /** setFocused(focused) */
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** isFocused() */
    public boolean method_25370() {
        return focused;
    }
}
