/* Stand-in for Minecraft's ComponentType (intermediary class_9331, Mojang DataComponentType): the
   key of an item stack data component. */
package net.minecraft;

/**
 * Empty here; the game's component type also carries its codecs.
 */
public interface class_9331<T> {
}
