/*
 * Asks for a queue cancellation as a payload with no fields, so its packet type alone identifies
 * it.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record CancelQueuePacket() implements class_8710 {

    /**
     * Every instance shares this one type, built from the battlehub namespace and the
     * `cancel_queue` path.
     */
    public static final class_8710.class_9154<CancelQueuePacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobblemon_battlehub", "cancel_queue")
    );

    // The packet carries no data, so nothing is written or read
    public static final class_9139<ByteBuf, CancelQueuePacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {},
            buf -> new CancelQueuePacket()
    );

    /**
     * Returns the shared `TYPE`, so the packet's identity never depends on instance state.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
