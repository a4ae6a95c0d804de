/*
 * Holds one player's ranked stats for one ladder plus a list of leaderboard lines. It implements
 * no payload interface and is encoded as a nested value, as RespondUserProfilePacket does. CODEC
 * writes the ladder id, seven ints, then an int-prefixed list of strings, which decodeEntries
 * reads back. empty builds an all-zero snapshot with no entries.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RankedLadderSnapshot(
        String ladderId,
        int rankedRating,
        int rankedWins,
        int rankedLosses,
        int rankedStreak,
        int rankedBestStreak,
        int playerRank,
        int totalRankedPlayers,
        List<String> leaderboardEntries
) {
    public static final class_9139<ByteBuf, RankedLadderSnapshot> CODEC = class_9139.method_56438(
            (snapshot, buf) -> {
                class_9135.field_48554.encode(buf, snapshot.ladderId());
                buf.writeInt(snapshot.rankedRating());
                buf.writeInt(snapshot.rankedWins());
                buf.writeInt(snapshot.rankedLosses());
                buf.writeInt(snapshot.rankedStreak());
                buf.writeInt(snapshot.rankedBestStreak());
                buf.writeInt(snapshot.playerRank());
                buf.writeInt(snapshot.totalRankedPlayers());
                // The list is prefixed with its size as a plain int so the decoder knows how many
                // strings follow.
                buf.writeInt(snapshot.leaderboardEntries().size());
                for (String entry : snapshot.leaderboardEntries()) {
                    class_9135.field_48554.encode(buf, entry);
                }
            },
            buf -> new RankedLadderSnapshot(
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    decodeEntries(buf)
            )
    );

    /**
     * Every counter is zero and the leaderboard is the immutable List.of(), so callers must not
     * add entries to it.
     */
    public static RankedLadderSnapshot empty(String ladderId) {
        return new RankedLadderSnapshot(ladderId, 0, 0, 0, 0, 0, 0, 0, List.of());
    }

    private static List<String> decodeEntries(ByteBuf buf) {
        int count = buf.readInt();
        // The capacity hint is capped by the remaining readable bytes and floored at zero, so a
        // huge or negative count read from the wire does not reserve a large list up front. For
        // example, a count of 1000000 with 40 bytes left reserves 40 slots.
        List<String> entries = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
        // The loop still runs count times regardless of that cap. A negative count runs zero times
        // and yields an empty list.
        for (int i = 0; i < count; i++) {
            entries.add(class_9135.field_48554.decode(buf));
        }
        return entries;
    }
}
