/* Stand-in for Minecraft's ClearTitleS2CPacket (intermediary class_5888): clears titles (nothing is
   printed for it). */
package net.minecraft;

public class class_5888 implements class_2596<Object> {
    private final boolean reset;

    public class_5888(boolean reset) {
        this.reset = reset;
    }
}
