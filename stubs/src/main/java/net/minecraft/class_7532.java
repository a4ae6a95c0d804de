/* Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532, Mojang PlayerFaceRenderer):
   draws a skin's face as a texture of size x size into the DrawContext. */
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    /** draw(context, texture, x, y, size) */
    public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
        // Only the face is drawn: the game also draws the hat layer over it.
        context.method_25290(texture, x, y, 8.0f, 8.0f, size, size, 64, 64);
    }
}
