/*
 * Describes one finished arena match: result, ladder, opponent name, UUID and skin data, rating
 * change and both teams. The compact constructor sets up the team lists before the CODEC sees
 * them, so encoding can call size() without null checks. Optional values are handled per field:
 * the opponent UUID gets a presence flag, while a missing texture or signature is replaced with
 * "none".
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaMatchHistoryEntryPayload(
    boolean ranked,
    boolean victory,
    String ladderDisplayName,
    String opponentName,
    java.util.UUID opponentUuid,
    String opponentTexture,
    String opponentSignature,
    int ratingDelta,
    int ratingAfter,
    long playedAtMs,
    List<ArenaTransitionPokemonEntryPayload> ownTeam,
    List<ArenaTransitionPokemonEntryPayload> opponentTeam
) {
    /**
     * A null team becomes List.of() and a non-null one is copied with List.copyOf, so the record
     * always holds unmodifiable lists, including the ArrayLists that decodeTeam builds.
     */
    public ArenaMatchHistoryEntryPayload {
        ownTeam = ownTeam == null ? List.of() : List.copyOf(ownTeam);
        opponentTeam = opponentTeam == null ? List.of() : List.copyOf(opponentTeam);
    }

    /**
     * The reader builds the record from inline constructor arguments, so Java's left-to-right
     * argument evaluation keeps every read in wire order, including the two decodeTeam calls,
     * which read the own team first and then the opponent team.
     */
    public static final class_9139<ByteBuf, ArenaMatchHistoryEntryPayload> CODEC = class_9139.method_56438(
        (v, buf) -> {
            buf.writeBoolean(v.ranked());
            buf.writeBoolean(v.victory());
            class_9135.field_48554.encode(buf, v.ladderDisplayName());
            class_9135.field_48554.encode(buf, v.opponentName());
            // Opponent UUID may be null; a presence flag precedes it
            if (v.opponentUuid() != null) {
                // A present UUID costs 17 bytes (the flag plus two longs) and an absent one only
                // the 1-byte flag. The reader checks the flag before it reads any longs.
                buf.writeBoolean(true);
                buf.writeLong(v.opponentUuid().getMostSignificantBits());
                buf.writeLong(v.opponentUuid().getLeastSignificantBits());
            } else {
                buf.writeBoolean(false);
            }
            // A null texture or signature is sent as the literal "none", so a decoded entry holds
            // "none", not null, in these two fields.
            class_9135.field_48554.encode(buf, v.opponentTexture() != null ? v.opponentTexture() : "none");
            class_9135.field_48554.encode(buf, v.opponentSignature() != null ? v.opponentSignature() : "none");
            buf.writeInt(v.ratingDelta());
            buf.writeInt(v.ratingAfter());
            buf.writeLong(v.playedAtMs());
            buf.writeInt(v.ownTeam().size());
            for (ArenaTransitionPokemonEntryPayload entry : v.ownTeam()) {
                ArenaTransitionPokemonEntryPayload.CODEC.encode(buf, entry);
            }
            buf.writeInt(v.opponentTeam().size());
            for (ArenaTransitionPokemonEntryPayload entry : v.opponentTeam()) {
                ArenaTransitionPokemonEntryPayload.CODEC.encode(buf, entry);
            }
        },
        buf -> new ArenaMatchHistoryEntryPayload(
            buf.readBoolean(),
            buf.readBoolean(),
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            buf.readBoolean() ? new java.util.UUID(buf.readLong(), buf.readLong()) : null,
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            buf.readInt(),
            buf.readInt(),
            buf.readLong(),
            decodeTeam(buf),
            decodeTeam(buf)
        )
    );

    /**
     * Reads an int count and then that many entries through
     * ArenaTransitionPokemonEntryPayload.CODEC, so a count of 0 gives an empty list.
     */
    private static List<ArenaTransitionPokemonEntryPayload> decodeTeam(ByteBuf buf) {
        int size = buf.readInt();
        List<ArenaTransitionPokemonEntryPayload> team = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            team.add(ArenaTransitionPokemonEntryPayload.CODEC.decode(buf));
        }
        return team;
    }
}
