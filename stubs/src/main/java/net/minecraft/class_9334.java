/* Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the data components the mod
   sets on stacks. */
package net.minecraft;

public final class class_9334 {
    /** PROFILE */
    public static final class_9331<class_9296> field_49617 = new class_9331<>() {
        @Override public String toString() { return "minecraft:profile"; }
    };

    private class_9334() {}
}
