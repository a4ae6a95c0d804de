/* Stand-in for Minecraft's RenderTickCounter (intermediary class_9779, Mojang DeltaTracker): the
   frame timing handed to HUD renderers; the mod never reads it, so it has no members here. */
package net.minecraft;

public interface class_9779 {
}
