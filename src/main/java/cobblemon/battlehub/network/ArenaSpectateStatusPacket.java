/*
 * Carries a single isSpectating flag under the id cobblemon_battlehub:spectate_status. Its whole
 * encoded body is one boolean.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ArenaSpectateStatusPacket(boolean isSpectating) implements class_8710 {
    public static final class_8710.class_9154<ArenaSpectateStatusPacket> TYPE =
        new class_8710.class_9154<ArenaSpectateStatusPacket>(class_2960.method_60655("cobblemon_battlehub", "spectate_status"));

    /**
     * writeBoolean puts out one byte, so this packet's body is exactly 1 byte long.
     */
    public static final class_9139<ByteBuf, ArenaSpectateStatusPacket> CODEC = class_9139.method_56438(
        (v, buf) -> buf.writeBoolean(v.isSpectating()),
        buf -> new ArenaSpectateStatusPacket(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
