/* Stand-in for Minecraft's GameOptions (intermediary class_315, Mojang Options): only the camera
   perspective, kept as set. */
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.field_26664;

    /** setPerspective(perspective) */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** getPerspective() */
    public class_5498 method_31044() {
        return perspective;
    }
}
