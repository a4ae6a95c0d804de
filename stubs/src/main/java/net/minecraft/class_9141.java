/* Stand-in for Minecraft's PacketDecoder (intermediary class_9141, Mojang StreamDecoder). */
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
