/*
 * Stand-in for Minecraft's TextFieldWidget (intermediary class_342, Mojang EditBox): a plain string
 * with a cursor and a maximum length (32 until set). While active (visible and focused) it
 * takes typed characters (not control characters or the section sign) at the cursor, and the keys
 * backspace, delete, left, right, home and end. It draws its text (with a frame when it draws its
 * background).
 */
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean drawsBackground = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** getText() */
    public String method_1882() {
        return text;
    }

    /** setText(text): cut to the maximum length; the cursor goes to the end. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
    }

    /** setVisible(visible) */
    public void method_1862(boolean visible) {
        this.field_22764 = visible;
    }

    /** isActive(): visible and focused (the stand-in field is always editable). */
    public boolean method_20315() {
        return field_22764 && method_25370();
    }

    /** setMaxLength(maxLength): the text is cut to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    /** setDrawsBackground(drawsBackground) */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_20315()) return false;
        if (chr == '\u00a7' || chr < ' ' || chr == 127) return false;
        if (text.length() >= maxLength) return true;
        text = text.substring(0, cursor) + chr + text.substring(cursor);
        cursor++;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_20315()) return false;
        // Selection and Ctrl shortcuts such as select-all, copy and paste are not handled; the
        // game's field supports them.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> { // delete
                if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
            }
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 262 -> cursor = Math.min(text.length(), cursor + 1); // right
            case 268 -> cursor = 0; // home
            case 269 -> cursor = text.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
            x += 4;
            y += (method_25364() - 8) / 2;
        }
        // No cursor or selection is drawn, unlike the game's field.
        if (!text.isEmpty()) context.method_25303(textRenderer, text, x, y, 0xE0E0E0);
    }
}
