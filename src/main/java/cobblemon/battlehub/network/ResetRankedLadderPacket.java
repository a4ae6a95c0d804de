/*
 * Triggers a ranked ladder reset as the reset_ranked_ladder payload with no fields. CODEC writes
 * nothing and decoding creates a new empty record, so the arrival of TYPE alone is the signal.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ResetRankedLadderPacket() implements class_8710 {
    public static final class_8710.class_9154<ResetRankedLadderPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "reset_ranked_ladder"));

    public static final class_9139<ByteBuf, ResetRankedLadderPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
        },
        buf -> new ResetRankedLadderPacket()
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
