/* Stand-in for Minecraft's SoundManager (intermediary class_1144): sounds are not played. */
package net.minecraft;

public class class_1144 {
    /** play(sound) */
    public void method_4873(class_1113 sound) {}
}
