/*
 * Signals a request for active battles as the request_active_battles payload with no body. The
 * encoder writes nothing and the decoder consumes nothing and returns a new empty record, so only
 * the TYPE identity carries meaning.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestActiveBattlesPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestActiveBattlesPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "request_active_battles"));

    public static final class_9139<ByteBuf, RequestActiveBattlesPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> {
                    },
                    buf -> new RequestActiveBattlesPacket()
            );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
