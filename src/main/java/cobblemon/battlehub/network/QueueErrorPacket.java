/*
 * Wraps one error message as the queue_error payload under the cobblemon_battlehub namespace.
 * CODEC encodes and decodes only that string through class_9135.field_48554, so the body is just
 * the message.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QueueErrorPacket(String errorMessage) implements class_8710 {
    public static final class_8710.class_9154<QueueErrorPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "queue_error"));

    /**
     * Single-field codec: the decoder reads exactly the one string the encoder wrote.
     */
    public static final class_9139<ByteBuf, QueueErrorPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> class_9135.field_48554.encode(buf, packet.errorMessage()),
                    buf -> new QueueErrorPacket(class_9135.field_48554.decode(buf))
            );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
