/*
 * Answers a duel invite as the respond_duel_invite payload with the inviter's name, an accept flag
 * and a ladder id. CODEC writes string, boolean, string, and the decoder reads them in that same
 * order.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RespondDuelInvitePacket(String inviterName, boolean accepted, String ladderId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "respond_duel_invite");
    public static final class_8710.class_9154<RespondDuelInvitePacket> PACKET_ID = new class_8710.class_9154(ID);

    public static final class_9139<class_2540, RespondDuelInvitePacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            buf.method_10814(packet.inviterName());
            // The flag sits between the two strings on the wire, so the decoder's readBoolean must
            // stay as its second argument.
            buf.method_52964(packet.accepted());
            buf.method_10814(packet.ladderId());
        },
        buf -> new RespondDuelInvitePacket(buf.method_19772(), buf.readBoolean(), buf.method_19772())
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
}
