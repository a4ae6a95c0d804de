/* Stand-in for Minecraft's StringVisitable (intermediary class_5348, Mojang FormattedText): a piece
   of text that can be read back as plain text. */
package net.minecraft;

public interface class_5348 {
    String getString();
}
