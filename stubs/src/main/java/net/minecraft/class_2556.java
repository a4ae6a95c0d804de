/* Stand-in for Minecraft's MessageType (intermediary class_2556, Mojang ChatType): only its
   Parameters, passed to chat and command-message events. */
package net.minecraft;

public final class class_2556 {
    private class_2556() {}

    /** MessageType.Parameters */
    public static final class class_7602 {
        public class_7602() {}
    }
}
