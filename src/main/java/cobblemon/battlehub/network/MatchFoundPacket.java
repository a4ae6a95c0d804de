/*
 * Carries the opponent's name and a match countdown from server to client; the encoder writes the
 * name and then the count, and the decoder reads them back in that same order.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client notice that the queue found an opponent, with the countdown before the match.
 */
public record MatchFoundPacket(String opponentName, int countdownSeconds) implements class_8710 {
    public static final class_8710.class_9154<MatchFoundPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "match_found"));

    public static final class_9139<ByteBuf, MatchFoundPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                class_9135.field_48554.encode(buf, packet.opponentName());
                // Written as a fixed four-byte int right after the name; the decoder's readInt
                // must stay second to line up with it.
                buf.writeInt(packet.countdownSeconds());
            },
            buf -> new MatchFoundPacket(class_9135.field_48554.decode(buf), buf.readInt())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
