/* Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597, Mojang MultiBufferSource):
   only a parameter of the entity renderer's render method; nothing is drawn through it. */
package net.minecraft;

public interface class_4597 {
}
