/*
 * Summarises one ongoing battle as a record with a hand-written CODEC, whose writer and reader
 * walk the fields in the same fixed order. Each player's team goes on the wire as an int count
 * followed by that many ActiveBattlePokemonPayload entries, written through that record's CODEC,
 * so the two codecs must stay in step. ActiveBattlesUpdatePacket nests these records, so any
 * change to this layout also changes that packet's bytes.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Live battle summary, sent in bulk through ActiveBattlesUpdatePacket

public record ActiveBattlePayload(
    UUID    sessionId,
    String  formatName,
    String  player1Name,
    int     player1Elo,
    List<ActiveBattlePokemonPayload> player1Team,
    String  player2Name,
    int     player2Elo,
    List<ActiveBattlePokemonPayload> player2Team,
    int     turn,
    long    battleStartTimeMs,
    int     viewers,
    boolean isRanked,
    boolean isQueueMatch,
    boolean isTournament
) {
    /**
     * CODEC pairs a writer lambda with a reader lambda, and the reader must take fields in exactly
     * the order the writer puts them out. If one field is moved or dropped on one side only, every
     * later field is read from the wrong offset.
     */
    public static final class_9139<ByteBuf, ActiveBattlePayload> CODEC =
        class_9139.method_56438(
            (v, buf) -> {
                // The UUID travels as two raw longs, 16 bytes in all, most significant half first.
                buf.writeLong(v.sessionId().getMostSignificantBits());
                buf.writeLong(v.sessionId().getLeastSignificantBits());
                class_9135.field_48554.encode(buf, v.formatName());
                class_9135.field_48554.encode(buf, v.player1Name());
                buf.writeInt(v.player1Elo());
                // The size prefix tells the reader how many team entries follow, so an empty team
                // costs just this 4-byte zero.
                buf.writeInt(v.player1Team().size());
                for (ActiveBattlePokemonPayload p : v.player1Team()) {
                    ActiveBattlePokemonPayload.CODEC.encode(buf, p);
                }
                class_9135.field_48554.encode(buf, v.player2Name());
                buf.writeInt(v.player2Elo());
                buf.writeInt(v.player2Team().size());
                for (ActiveBattlePokemonPayload p : v.player2Team()) {
                    ActiveBattlePokemonPayload.CODEC.encode(buf, p);
                }
                // Leaving out the strings and team entries, the fixed fields come to 51 bytes: 16
                // for the UUID, 24 for six ints (two Elo values, two team sizes, turn and
                // viewers), 8 for the start time and 3 for the booleans.
                buf.writeInt(v.turn());
                buf.writeLong(v.battleStartTimeMs());
                buf.writeInt(v.viewers());
                buf.writeBoolean(v.isRanked());
                buf.writeBoolean(v.isQueueMatch());
                buf.writeBoolean(v.isTournament());
            },
            buf -> {
                // Java evaluates constructor arguments left to right, so the first readLong here
                // is the most significant half, matching the writer.
                UUID sessionId = new UUID(buf.readLong(), buf.readLong());
                String formatName = class_9135.field_48554.decode(buf);
                String player1Name = class_9135.field_48554.decode(buf);
                int player1Elo = buf.readInt();
                // The count read here sizes the list and bounds the loop, so a count of 0 yields
                // an empty team.
                int player1Size = buf.readInt();
                List<ActiveBattlePokemonPayload> player1Team = new ArrayList<>(player1Size);
                for (int i = 0; i < player1Size; i++) {
                    player1Team.add(ActiveBattlePokemonPayload.CODEC.decode(buf));
                }
                String player2Name = class_9135.field_48554.decode(buf);
                int player2Elo = buf.readInt();
                int player2Size = buf.readInt();
                List<ActiveBattlePokemonPayload> player2Team = new ArrayList<>(player2Size);
                for (int i = 0; i < player2Size; i++) {
                    player2Team.add(ActiveBattlePokemonPayload.CODEC.decode(buf));
                }
                int turn = buf.readInt();
                long battleStartTimeMs = buf.readLong();
                int viewers = buf.readInt();
                boolean isRanked = buf.readBoolean();
                boolean isQueueMatch = buf.readBoolean();
                boolean isTournament = buf.readBoolean();
                return new ActiveBattlePayload(sessionId, formatName, player1Name, player1Elo, player1Team,
                        player2Name, player2Elo, player2Team, turn, battleStartTimeMs, viewers, isRanked, isQueueMatch, isTournament);
            }
        );
}
