/* Stand-in for Minecraft's BlockEntity (intermediary class_2586): only passed to block-break
   events. */
package net.minecraft;

public abstract class class_2586 {
}
