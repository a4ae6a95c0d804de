/*
 * Holds one format's casual-ladder wins, losses and streak, and sends them as a format-id string
 * followed by three four-byte ints. It has a codec but no packet type.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CasualLadderSnapshot(
        String formatId,
        int casualWins,
        int casualLosses,
        int casualStreak
) {
    /**
     * The decoder reads the three ints in write order: wins, losses, then streak.
     */
    public static final class_9139<ByteBuf, CasualLadderSnapshot> CODEC = class_9139.method_56438(
            (snapshot, buf) -> {
                class_9135.field_48554.encode(buf, snapshot.formatId());
                buf.writeInt(snapshot.casualWins());
                buf.writeInt(snapshot.casualLosses());
                buf.writeInt(snapshot.casualStreak());
            },
            buf -> new CasualLadderSnapshot(
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    /**
     * Gives the starting record for a format with no casual games, with all three counts at zero;
     * `empty(id)` round-trips through the codec as `id`, 0, 0, 0.
     */
    public static CasualLadderSnapshot empty(String formatId) {
        return new CasualLadderSnapshot(formatId, 0, 0, 0);
    }
}
