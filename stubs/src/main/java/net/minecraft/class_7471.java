/* Stand-in for Minecraft's SignedMessage (intermediary class_7471, Mojang PlayerChatMessage): the
   content of a typed chat line or command; the host builds it, unsigned. */
package net.minecraft;

public final class class_7471 {
    private final class_2561 content;

    public class_7471(class_2561 content) {
        this.content = content;
    }

    /** getContent() */
    public class_2561 method_46291() {
        return content;
    }
}
