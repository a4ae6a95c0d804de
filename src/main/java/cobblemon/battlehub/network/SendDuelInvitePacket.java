/*
 * Sends a duel invite for a named target player on a given ladder as the send_duel_invite payload.
 * CODEC writes the target name, then the ladder id, with method_10814, and the decoder reads two
 * strings with method_19772 in that order.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SendDuelInvitePacket(String targetPlayerName, String ladderId) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "send_duel_invite");
    public static final class_8710.class_9154<SendDuelInvitePacket> PACKET_ID = new class_8710.class_9154(ID);

    public static final class_9139<class_2540, SendDuelInvitePacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            buf.method_10814(packet.targetPlayerName());
            buf.method_10814(packet.ladderId());
        },
        buf -> new SendDuelInvitePacket(buf.method_19772(), buf.method_19772())
    );

    public class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
}
