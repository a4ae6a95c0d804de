/*
 * Stand-in for Minecraft's DrawContext (intermediary class_332, Mojang GuiGraphics). The renderer is
 * not rebuilt: the context keeps what it is asked to draw, in order, as Drawn entries (text with its
 * colour, fills, textures by id, items, tooltip lines), placed where the matrix stack puts them, in
 * scaled pixels; text is kept as shown (without formatting codes). An entry is marked not visible when it falls wholly outside the scissor box in force
 * (RenderSystem's, which enableScissor here sets as the game's does). Shader colour is ignored.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;

public class class_332 {
    /**
     * One thing drawn. kind is "text", "fill", "texture", "item" or "tooltip"; x, y, width and height
     * are in scaled pixels after the matrix stack; color is ARGB (0 for textures and items); text is
     * the plain text (the texture id, the item's name); value is the class_2960 or class_1799 drawn,
     * else null; visible is false when the scissor box hides it all.
     */
    public record Drawn(String kind, int x, int y, int width, int height, int color, String text, Object value,
                        boolean visible) {
        @Override
        public String toString() {
            return kind + " " + x + "," + y + " " + width + "x" + height
                    + (text == null ? "" : " \"" + text + "\"")
                    + (color == 0 ? "" : String.format(" #%08X", color)) + (visible ? "" : " (hidden)");
        }
    }

    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** getMatrices() */
    public class_4587 method_51448() {
        return matrices;
    }

    /** fill(x1, y1, x2, y2, color) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null, null);
    }

    /** drawTexture(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        // u, v and the texture size are ignored, so only the id and the box are kept; the game
        // uses them to pick the region drawn.
        record("texture", x, y, width, height, 0, texture.toString(), texture);
    }

    /** setShaderColor(r, g, b, a): no effect here. */
    public void method_51422(float red, float green, float blue, float alpha) {}

    /** drawTextWithShadow(textRenderer, text, x, y, color): returns the x after the text. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(textRenderer, orderedText, x, y, color): returns the x after the text. */
    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        return method_51433(textRenderer, class_327.plain(text), x, y, color, true);
    }

    /** drawText(textRenderer, text, x, y, color, shadow): returns the x after the text. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        int width = textRenderer.method_1727(text);
        record("text", x, y, width, textRenderer.field_2000, color, class_327.shown(text), null);
        return x + width + (shadow ? 1 : 0);
    }

    /** drawItem(stack, x, y) */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        record("item", x, y, 16, 16, 0, stack.method_7964().getString(), stack);
    }

    /** drawTooltip(textRenderer, lines, x, y): each line 10 pixels under the last, from (x+12, y-12). */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            String text = class_327.shown(lines.get(i).getString());
            // Each line is placed where it is given. The game moves a tooltip that would leave the
            // screen, which this stub never does.
            record("tooltip", x + 12, y - 12 + i * 10, textRenderer.method_1727(text), textRenderer.field_2000, 0xFFFFFFFF, text, lines.get(i));
        }
    }

    /** enableScissor(x1, y1, x2, y2): scaled pixels, intersected with the box already pushed. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] box = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(box);
        applyScissor(box);
    }

    /** disableScissor() */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        applyScissor(scissors.peek());
    }

    /** Everything drawn so far, in drawing order (host side). */
    public List<Drawn> getDrawn() {
        return Collections.unmodifiableList(drawn);
    }

    private static void applyScissor(int[] box) {
        if (box == null) {
            RenderSystem.disableScissor();
            return;
        }
        class_1041 window = class_310.method_1551().method_22683();
        double scale = window.method_4495();
        RenderSystem.enableScissor((int) (box[0] * scale), (int) (window.method_4506() - box[3] * scale),
                Math.max(0, (int) ((box[2] - box[0]) * scale)), Math.max(0, (int) ((box[3] - box[1]) * scale)));
    }

    private void record(String kind, int x, int y, int width, int height, int color, String text, Object value) {
        Vector3f from = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        Vector3f to = matrices.method_23760().method_23761().transformPosition(new Vector3f(x + width, y + height, 0));
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        int right = Math.round(Math.max(from.x, to.x));
        int bottom = Math.round(Math.max(from.y, to.y));
        drawn.add(new Drawn(kind, left, top, right - left, bottom - top, color, text, value,
                visible(from.x, from.y, to.x, to.y)));
    }

    private static boolean visible(float x1, float y1, float x2, float y2) {
        int[] box = RenderSystem.getScissor();
        if (box == null) return true;
        class_1041 window = class_310.method_1551().method_22683();
        double scale = window.method_4495();
        double left = box[0] / scale;
        double top = (window.method_4506() - box[1] - box[3]) / scale;
        double right = left + box[2] / scale;
        double bottom = top + box[3] / scale;
        return Math.max(x1, x2) > left && Math.min(x1, x2) < right && Math.max(y1, y2) > top && Math.min(y1, y2) < bottom;
    }
}
