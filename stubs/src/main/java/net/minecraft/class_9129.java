/* Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129, Mojang RegistryFriendlyByteBuf):
   the play-phase packet buffer, a class_2540 that also carries the server's registries. */
package net.minecraft;

public class class_9129 extends class_2540 {
    private final class_5455 registries;

    public class_9129(class_5455 registries) {
        this.registries = registries;
    }
}
