/* Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): passed to command
   registration; opaque. */
package net.minecraft;

public interface class_7157 {
}
