/* Stand-in for Minecraft's SubtitleS2CPacket (intermediary class_5903): shows a subtitle. */
package net.minecraft;

public class class_5903 implements class_2596<Object> {
    final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }
}
