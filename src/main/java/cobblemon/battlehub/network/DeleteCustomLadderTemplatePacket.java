/*
 * Carries only the name of the template to delete, written and read with the plain string codec.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Admin request to delete a saved ladder template.
 */
public record DeleteCustomLadderTemplatePacket(String templateName) implements class_8710 {
    public static final class_8710.class_9154<DeleteCustomLadderTemplatePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "delete_custom_ladder_template"));

    /**
     * The name is the whole payload, so an empty name is sent and received as it is.
     */
    public static final class_9139<ByteBuf, DeleteCustomLadderTemplatePacket> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.field_48554.encode(buf, packet.templateName()),
            buf -> new DeleteCustomLadderTemplatePacket(class_9135.field_48554.decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
