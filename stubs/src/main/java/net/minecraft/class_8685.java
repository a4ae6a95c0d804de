/* Stand-in for Minecraft's SkinTextures (intermediary class_8685, Mojang PlayerSkin): the texture id
   of a skin; no image is loaded. */
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
