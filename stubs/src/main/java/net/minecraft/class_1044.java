/* Stand-in for Minecraft's AbstractTexture (intermediary class_1044): a texture; nothing is uploaded. */
package net.minecraft;

public abstract class class_1044 {
}
