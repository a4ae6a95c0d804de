/*
 * Asks for a user profile by player name as the request_user_profile payload. The single name
 * string is the whole body, written and read through class_9135.field_48554.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RequestUserProfilePacket(String targetPlayerName) implements class_8710 {
    /**
     * Named ID here rather than TYPE. method_56479 returns this constant, so renaming it means
     * updating that method too.
     */
    public static final class_8710.class_9154<RequestUserProfilePacket> ID =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "request_user_profile"));

    public static final class_9139<ByteBuf, RequestUserProfilePacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> class_9135.field_48554.encode(buf, packet.targetPlayerName()),
                    buf -> new RequestUserProfilePacket(class_9135.field_48554.decode(buf))
            );

    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
