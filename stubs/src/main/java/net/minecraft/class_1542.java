/* Stand-in for Minecraft's ItemEntity (intermediary class_1542): a dropped item in a world, as the
   drop-item event names it. */
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z) {
        super(world);
        method_5814(x, y, z);
    }
}
