/* Stand-in for Minecraft's CommandSource (intermediary class_2172): what permission checks take. */
package net.minecraft;

public interface class_2172 {
    /** hasPermissionLevel(level) */
    boolean method_9259(int level);
}
