/* Stand-in for Minecraft's EntityHitResult (intermediary class_3966): the hit of a player's use or
   attack on an entity. The entity is not kept (nothing reads it). */
package net.minecraft;

public class class_3966 {
    public class_3966(class_1297 entity) {
    }
}
