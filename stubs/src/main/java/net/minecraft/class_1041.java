/* Stand-in for Minecraft's Window (intermediary class_1041, com.mojang.blaze3d.platform.Window): a
   fixed window of 1920x1080 pixels at GUI scale 3, so screens are laid out on 640x360 scaled
   pixels. Nothing is opened. */
package net.minecraft;

public final class class_1041 {
    /** The framebuffer size in pixels and the GUI scale of the stand-in window. */
    public static final int FRAMEBUFFER_WIDTH = 1920;
    public static final int FRAMEBUFFER_HEIGHT = 1080;
    public static final int SCALE = 3;

    /** getScaledWidth() */
    public int method_4486() {
        return FRAMEBUFFER_WIDTH / SCALE;
    }

    /** getScaledHeight() */
    public int method_4502() {
        return FRAMEBUFFER_HEIGHT / SCALE;
    }

    /** getFramebufferHeight() */
    public int method_4506() {
        return FRAMEBUFFER_HEIGHT;
    }

    /** getScaleFactor() */
    public double method_4495() {
        return SCALE;
    }
}
