/*
 * Sends a player profile as the respond_user_profile payload. It covers name and UUID, four
 * lifetime counters, a favoritePokemon string, a season start in milliseconds, per-type win
 * counts, ranked and casual ladder snapshots, and trailing texture and signature strings. The
 * encoder writes each part in record order, using RankedLadderSnapshot.CODEC and
 * CasualLadderSnapshot.CODEC for list elements. The decoder walks the same sequence into locals
 * before building the record. Each collection goes on the wire as an int count followed by its
 * elements.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RespondUserProfilePacket(
        String playerName,
        UUID playerUuid,
        int totalBattles,
        int totalTurnsPlayed,
        int honorScore,
        int totalLifetimeQuits,
        String favoritePokemon,
        long currentSeasonStartedAtMs,
        Map<String, Integer> monotypeWins,
        List<RankedLadderSnapshot> rankedLadderSnapshots,
        List<CasualLadderSnapshot> casualLadderSnapshots,
        String textureBase64,
        String signature
) implements class_8710 {
    public static final class_8710.class_9154<RespondUserProfilePacket> ID =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "respond_user_profile"));

    public static final class_9139<ByteBuf, RespondUserProfilePacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> {
                        class_9135.field_48554.encode(buf, packet.playerName());
                        // The UUID is split into two longs, most significant first. The decoder's
                        // new UUID(readLong, readLong) relies on left-to-right argument evaluation
                        // to rebuild it in that order.
                        buf.writeLong(packet.playerUuid().getMostSignificantBits());
                        buf.writeLong(packet.playerUuid().getLeastSignificantBits());
                        buf.writeInt(packet.totalBattles());
                        buf.writeInt(packet.totalTurnsPlayed());
                        buf.writeInt(packet.honorScore());
                        buf.writeInt(packet.totalLifetimeQuits());
                        class_9135.field_48554.encode(buf, packet.favoritePokemon());
                        buf.writeLong(packet.currentSeasonStartedAtMs());
                        // After the size prefix, each entry is a string key followed by an int
                        // value. The iteration order of the supplied map decides the order on the
                        // wire.
                        buf.writeInt(packet.monotypeWins().size());
                        for (Map.Entry<String, Integer> entry : packet.monotypeWins().entrySet()) {
                            class_9135.field_48554.encode(buf, entry.getKey());
                            buf.writeInt(entry.getValue());
                        }
                        buf.writeInt(packet.rankedLadderSnapshots().size());
                        for (RankedLadderSnapshot snapshot : packet.rankedLadderSnapshots()) {
                            // Each element delegates to RankedLadderSnapshot.CODEC, which writes
                            // its own int-prefixed leaderboard list inline in this stream.
                            RankedLadderSnapshot.CODEC.encode(buf, snapshot);
                        }
                        buf.writeInt(packet.casualLadderSnapshots().size());
                        for (CasualLadderSnapshot snapshot : packet.casualLadderSnapshots()) {
                            CasualLadderSnapshot.CODEC.encode(buf, snapshot);
                        }
                        // These two strings come after both snapshot lists, so any change to the
                        // nested codecs shifts where they are read.
                        class_9135.field_48554.encode(buf, packet.textureBase64());
                        class_9135.field_48554.encode(buf, packet.signature());
                    },
                    buf -> {
                        String playerName = class_9135.field_48554.decode(buf);
                        UUID uuid = new UUID(buf.readLong(), buf.readLong());
                        int totalBattles = buf.readInt();
                        int totalTurns = buf.readInt();
                        int honorScore = buf.readInt();
                        int totalQuits = buf.readInt();
                        String favoritePokemon = class_9135.field_48554.decode(buf);
                        long seasonStartedAtMs = buf.readLong();
                        int monotypeWinsCount = buf.readInt();
                        // LinkedHashMap keeps the keys in arrival order. A key repeated on the
                        // wire overwrites the earlier value, leaving fewer entries than the count.
                        Map<String, Integer> monotypeWins = new LinkedHashMap<>();
                        for (int i = 0; i < monotypeWinsCount; i++) {
                            String typeName = class_9135.field_48554.decode(buf);
                            int wins = buf.readInt();
                            monotypeWins.put(typeName, wins);
                        }
                        int rankedCount = buf.readInt();
                        // Capacity is clamped between zero and the readable byte count, so a bad
                        // count cannot reserve a huge list. The loop still runs count times, and a
                        // negative count decodes to an empty list.
                        List<RankedLadderSnapshot> rankedSnapshots = new ArrayList<>(Math.max(0, Math.min(rankedCount, buf.readableBytes())));
                        for (int i = 0; i < rankedCount; i++) {
                            rankedSnapshots.add(RankedLadderSnapshot.CODEC.decode(buf));
                        }
                        int casualCount = buf.readInt();
                        // Same clamp as the ranked list, applied after the ranked snapshots have
                        // been consumed from the buffer.
                        List<CasualLadderSnapshot> casualSnapshots = new ArrayList<>(Math.max(0, Math.min(casualCount, buf.readableBytes())));
                        for (int i = 0; i < casualCount; i++) {
                            casualSnapshots.add(CasualLadderSnapshot.CODEC.decode(buf));
                        }
                        String textureBase64 = class_9135.field_48554.decode(buf);
                        String signature = class_9135.field_48554.decode(buf);
                        return new RespondUserProfilePacket(playerName, uuid, totalBattles, totalTurns, honorScore, totalQuits, favoritePokemon, seasonStartedAtMs, monotypeWins, rankedSnapshots, casualSnapshots, textureBase64, signature);
                    }
            );

    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
