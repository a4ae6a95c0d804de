/*
 * Asks for the ranked configuration as the request_ranked_config payload. It has no fields, so
 * CODEC writes zero bytes and decoding just builds a new empty record, leaving TYPE as the only
 * information sent.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestRankedConfigPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestRankedConfigPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "request_ranked_config"));

    public static final class_9139<ByteBuf, RequestRankedConfigPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
        },
        buf -> new RequestRankedConfigPacket()
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
