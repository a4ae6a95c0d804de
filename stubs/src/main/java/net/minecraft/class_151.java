/* Stand-in for Minecraft's InvalidIdentifierException (intermediary class_151): thrown by class_2960
   for an id with characters the game does not allow. */
package net.minecraft;

public class class_151 extends RuntimeException {
    public class_151(String message) {
        super(message);
    }
}
