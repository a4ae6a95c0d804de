/*
 * Carries one text message about a duel invite as a packet, written and read with the packet
 * buffer's own string methods.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record DuelInviteFeedbackPayload(String message) implements class_8710 {
    /**
     * Exposes the raw identifier alongside the packet type built from it.
     */
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "duel_invite_feedback");
    public static final class_8710.class_9154<DuelInviteFeedbackPayload> PACKET_ID = new class_8710.class_9154<>(ID);
    /**
     * This codec is typed on the packet buffer rather than a plain `ByteBuf`, because its string
     * write and read calls are methods of that buffer.
     */
    public static final class_9139<class_2540, DuelInviteFeedbackPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10814(payload.message()),
            buf -> new DuelInviteFeedbackPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
