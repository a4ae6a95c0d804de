/* Stand-in for brigadier's Message: a text that can be read as a plain string (Minecraft's Text is
   one). */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
