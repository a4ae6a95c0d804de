/* Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d.systems): nothing is rendered; only the
   scissor box is kept (framebuffer pixels, y from the bottom, as OpenGL takes it), so the stand-in
   DrawContext can tell what a scissored list hides. */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static volatile int[] scissor;

    private RenderSystem() {}

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** The scissor box as {x, y, width, height} in framebuffer pixels, or null when off (host side). */
    public static int[] getScissor() {
        int[] box = scissor;
        return box == null ? null : box.clone();
    }
}
