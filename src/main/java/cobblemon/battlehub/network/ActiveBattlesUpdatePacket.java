/*
 * Bundles every active battle summary into one packet with the id
 * cobblemon_battlehub:active_battles_update. Its CODEC writes an int count and then each
 * ActiveBattlePayload through that record's CODEC, and the reader rebuilds the list in the same
 * order.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ActiveBattlesUpdatePacket(List<ActiveBattlePayload> activeBattlesList) implements class_8710 {
    public static final class_8710.class_9154<ActiveBattlesUpdatePacket> TYPE =
        new class_8710.class_9154<ActiveBattlesUpdatePacket>(class_2960.method_60655("cobblemon_battlehub", "active_battles_update"));

    public static final class_9139<ByteBuf, ActiveBattlesUpdatePacket> CODEC =
        class_9139.method_56438(
            (v, buf) -> {
                // An empty list encodes as a single 4-byte zero, and decoding that gives a packet
                // with an empty list.
                buf.writeInt(v.activeBattlesList().size());
                for (ActiveBattlePayload battle : v.activeBattlesList()) {
                    ActiveBattlePayload.CODEC.encode(buf, battle);
                }
            },
            buf -> {
                int size = buf.readInt();
                List<ActiveBattlePayload> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(ActiveBattlePayload.CODEC.decode(buf));
                }
                return new ActiveBattlesUpdatePacket(list);
            }
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
