/*
 * Reports a queue state as the queue_status payload: an inQueue flag, three display strings
 * (label, ladder name, rules summary), a queue time in seconds and a players-in-queue count. CODEC
 * writes the boolean first, then the strings, then the two ints. The decoder reads them back in
 * that exact sequence.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QueueStatusPacket(boolean inQueue, String queueLabel, String ladderDisplayName, String rulesSummary, int queueTimeSeconds, int playersInQueue) implements class_8710 {
    public static final class_8710.class_9154<QueueStatusPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "queue_status"));

    /**
     * Java evaluates constructor arguments left to right, so the reads in the decoder happen in
     * the same order as the writes above. Adding a field means inserting it at the same position
     * in both lambdas.
     */
    public static final class_9139<ByteBuf, QueueStatusPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            buf.writeBoolean(packet.inQueue());
            class_9135.field_48554.encode(buf, packet.queueLabel());
            class_9135.field_48554.encode(buf, packet.ladderDisplayName());
            class_9135.field_48554.encode(buf, packet.rulesSummary());
            buf.writeInt(packet.queueTimeSeconds());
            buf.writeInt(packet.playersInQueue());
        },
        buf -> new QueueStatusPacket(
            buf.readBoolean(),
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            buf.readInt(),
            buf.readInt()
        )
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
