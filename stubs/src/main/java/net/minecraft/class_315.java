/* Stand-in for Minecraft's GameOptions (intermediary class_315, Mojang Options): only the camera
   perspective setter, which does nothing (no camera is rendered and nothing reads it). */
package net.minecraft;

public class class_315 {
    /** setPerspective(perspective) */
    public void method_31043(class_5498 perspective) {
    }
}
