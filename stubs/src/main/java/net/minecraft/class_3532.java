/* Stand-in for Minecraft's MathHelper (intermediary class_3532): the clamp and lerp helpers the mod
   uses, computed as the game does. */
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** clamp(int value, int min, int max) */
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float value, float min, float max) */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(float delta, int start, int end) */
    public static int method_48781(float delta, int start, int end) {
        return start + (int) Math.floor(delta * (float) (end - start));
    }
}
