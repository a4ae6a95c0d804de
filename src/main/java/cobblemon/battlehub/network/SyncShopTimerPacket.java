/*
 * Tells the receiver the time of the next shop rotation as one millisecond long.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Informa quando a próxima rotação da loja ocorrerá (ms). */
public record SyncShopTimerPacket(long nextRotationMs) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_shop_timer");
    public static final class_8710.class_9154<SyncShopTimerPacket> TYPE = new class_8710.class_9154<>(ID);

    /**
     * The value travels as one long, read back with readLong, and this packet does no comparison
     * against any clock.
     */
    public static final class_9139<class_2540, SyncShopTimerPacket> CODEC = class_9139.method_56438(
        (pkt, buf) -> buf.method_52974(pkt.nextRotationMs()),
        buf -> new SyncShopTimerPacket(buf.readLong())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
