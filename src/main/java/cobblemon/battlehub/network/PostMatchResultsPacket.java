/*
 * Reports a finished match: whether it was ranked and won, the ladder and opponent names, the
 * rating before and after and their difference, win, loss and streak totals, and the player's rank
 * among ranked players. The codec writes two booleans, two strings and eight four-byte ints in
 * declaration order and reads them back the same way.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PostMatchResultsPacket(
        boolean ranked,
        boolean victory,
        String ladderDisplayName,
        String opponentName,
        int ratingBefore,
        int ratingAfter,
        int ratingDelta,
        int wins,
        int losses,
        int streak,
        int rank,
        int totalRankedPlayers
) implements class_8710 {
    public static final class_8710.class_9154<PostMatchResultsPacket> ID = new class_8710.class_9154<>(
            class_2960.method_60655("cobblemon_battlehub", "post_match_results")
    );

    /**
     * Neither side derives any value, so `ratingDelta` is sent as given rather than computed. With
     * `ratingBefore` 1500 and `ratingAfter` 1516, the packet carries whatever delta the sender
     * supplied. Any change to field order or type must be made to the encoder and decoder
     * together.
     */
    public static final class_9139<ByteBuf, PostMatchResultsPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.writeBoolean(packet.ranked());
                buf.writeBoolean(packet.victory());
                class_9135.field_48554.encode(buf, packet.ladderDisplayName());
                class_9135.field_48554.encode(buf, packet.opponentName());
                buf.writeInt(packet.ratingBefore());
                buf.writeInt(packet.ratingAfter());
                buf.writeInt(packet.ratingDelta());
                buf.writeInt(packet.wins());
                buf.writeInt(packet.losses());
                buf.writeInt(packet.streak());
                buf.writeInt(packet.rank());
                buf.writeInt(packet.totalRankedPlayers());
            },
            buf -> new PostMatchResultsPacket(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
