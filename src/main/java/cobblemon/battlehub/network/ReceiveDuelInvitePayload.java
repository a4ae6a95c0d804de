/*
 * Delivers a duel invite as the receive_duel_invite payload, naming the inviter and a ladder id.
 * CODEC writes both strings with method_10814 and reads them back with method_19772 in the same
 * order.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ReceiveDuelInvitePayload(String inviterName, String ladderId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "receive_duel_invite");
    public static final class_8710.class_9154<ReceiveDuelInvitePayload> PACKET_ID = new class_8710.class_9154(ID);

    /**
     * Left-to-right argument evaluation in the decoder makes the first string read the inviter
     * name and the second the ladder id, matching the write order.
     */
    public static final class_9139<class_2540, ReceiveDuelInvitePayload> CODEC = class_9139.method_56438(
        (payload, buf) -> {
            buf.method_10814(payload.inviterName());
            buf.method_10814(payload.ladderId());
        },
        buf -> new ReceiveDuelInvitePayload(buf.method_19772(), buf.method_19772())
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
}
