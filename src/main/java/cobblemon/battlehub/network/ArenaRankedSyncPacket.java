/*
 * Sends the current season's name and start time along with a list of RankedLadderSnapshot
 * entries, under the id cobblemon_battlehub:ranked_sync. The writer puts out the name, the 8-byte
 * start time and an int ladder count, then each snapshot through RankedLadderSnapshot.CODEC. The
 * reader follows that same order to rebuild the list.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaRankedSyncPacket(
    String currentSeasonName,
    long currentSeasonStartedAtMs,
    List<RankedLadderSnapshot> rankedLadderSnapshots
) implements class_8710 {
    public static final class_8710.class_9154<ArenaRankedSyncPacket> TYPE =
        new class_8710.class_9154<ArenaRankedSyncPacket>(class_2960.method_60655("cobblemon_battlehub", "ranked_sync"));

    public static final class_9139<ByteBuf, ArenaRankedSyncPacket> CODEC = class_9139.method_56438(
        (v, buf) -> {
            class_9135.field_48554.encode(buf, v.currentSeasonName());
            buf.writeLong(v.currentSeasonStartedAtMs());
            buf.writeInt(v.rankedLadderSnapshots().size());
            for (RankedLadderSnapshot ladder : v.rankedLadderSnapshots()) {
                RankedLadderSnapshot.CODEC.encode(buf, ladder);
            }
        },
        buf -> {
            String currentSeasonName = class_9135.field_48554.decode(buf);
            long currentSeasonStartedAtMs = buf.readLong();
            // The ladder count is read before any snapshot and sizes the list, so a count of 0
            // yields a packet with no ladders.
            int rankedLadderCount = buf.readInt();
            List<RankedLadderSnapshot> rankedLadders = new ArrayList<>(rankedLadderCount);
            for (int i = 0; i < rankedLadderCount; i++) {
                rankedLadders.add(RankedLadderSnapshot.CODEC.decode(buf));
            }
            return new ArenaRankedSyncPacket(currentSeasonName, currentSeasonStartedAtMs, rankedLadders);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
