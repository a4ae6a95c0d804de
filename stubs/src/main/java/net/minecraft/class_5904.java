/* Stand-in for Minecraft's TitleS2CPacket (intermediary class_5904): shows a title. */
package net.minecraft;

public class class_5904 implements class_2596<Object> {
    final class_2561 text;

    public class_5904(class_2561 text) {
        this.text = text;
    }
}
