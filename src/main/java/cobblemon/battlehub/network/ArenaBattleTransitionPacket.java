/*
 * Defines the one payload that starts an arena battle on the client. Its hand-written codec writes
 * every field in a fixed order and nests the team entries through
 * ArenaTransitionPokemonEntryPayload.CODEC. ClientPacketHandler turns the UUID strings back into
 * UUIDs and passes the timers on to the battle state.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client start of an arena battle, seen from the receiver's side: own name, UUID, team
 * and rating first, the opponent's second, then the lead-selection timeout and the battle timers.
 */
public record ArenaBattleTransitionPacket(
        String selfName,
        String selfUuid,
        String oppName,
        String oppUuid,
        List<ArenaTransitionPokemonEntryPayload> selfTeam,
        List<ArenaTransitionPokemonEntryPayload> oppTeam,
        int timeoutTicks,
        String battleTypeId,
        int selfRating,
        int oppRating,
        int actionSeconds,
        int afkExtensionSeconds,
        int autopilotActionSeconds
) implements class_8710 {
    /**
     * Both sides register the payload under this identifier; method_56479 reports it so the codec
     * is looked up by it.
     */
    public static final class_8710.class_9154<ArenaBattleTransitionPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "arena_battle_transition"));

    /**
     * Teams are a count followed by the entries; the decoder reads the fields in the same order.
     */
    public static final class_9139<ByteBuf, ArenaBattleTransitionPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // UUIDs travel as plain strings; the client parses them with UUID.fromString,
                // which throws on any text that is not a UUID.
                class_9135.field_48554.encode(buf, packet.selfName());
                class_9135.field_48554.encode(buf, packet.selfUuid());
                class_9135.field_48554.encode(buf, packet.oppName());
                class_9135.field_48554.encode(buf, packet.oppUuid());
                encodeTeam(buf, packet.selfTeam());
                encodeTeam(buf, packet.oppTeam());
                // timeoutTicks is counted in game ticks, while the three timers at the end are in
                // seconds.
                buf.writeInt(packet.timeoutTicks());
                class_9135.field_48554.encode(buf, packet.battleTypeId());
                buf.writeInt(packet.selfRating());
                buf.writeInt(packet.oppRating());
                buf.writeInt(packet.actionSeconds());
                buf.writeInt(packet.afkExtensionSeconds());
                buf.writeInt(packet.autopilotActionSeconds());
            },
            buf -> new ArenaBattleTransitionPacket(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    decodeTeam(buf),
                    decodeTeam(buf),
                    buf.readInt(),
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    /**
     * Writes the count as a four-byte int and then each entry, so a team of two becomes 2 followed
     * by two entries. A null list throws on size().
     */
    private static void encodeTeam(ByteBuf buf, List<ArenaTransitionPokemonEntryPayload> team) {
        buf.writeInt(team.size());
        for (ArenaTransitionPokemonEntryPayload entry : team) {
            ArenaTransitionPokemonEntryPayload.CODEC.encode(buf, entry);
        }
    }

    /**
     * The count sets the list's capacity and how many entries are read; a negative count makes the
     * ArrayList constructor throw.
     */
    private static List<ArenaTransitionPokemonEntryPayload> decodeTeam(ByteBuf buf) {
        int size = buf.readInt();
        List<ArenaTransitionPokemonEntryPayload> team = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            team.add(ArenaTransitionPokemonEntryPayload.CODEC.decode(buf));
        }
        return team;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
