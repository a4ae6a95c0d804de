package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client request to join the queue of the given ladder; the flag is QueueManager.enqueue's casual
 * argument (the Play page always sends false).
 */
public record JoinQueuePacket(String ladderId, boolean casual) implements class_8710 {
    public static final class_8710.class_9154<JoinQueuePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "join_queue"));

    /**
     * Ladder id first, then the casual flag, and the decoder reads them in the same order. An
     * unknown id is answered with a QueueErrorPacket.
     */
    public static final class_9139<ByteBuf, JoinQueuePacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                class_9135.field_48554.encode(buf, packet.ladderId());
                buf.writeBoolean(packet.casual());
            },
            buf -> new JoinQueuePacket(class_9135.field_48554.decode(buf), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
