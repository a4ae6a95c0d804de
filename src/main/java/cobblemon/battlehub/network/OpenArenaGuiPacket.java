/*
 * Bundles the player's profile and recent match list into one server-to-client payload by nesting
 * other payloads' codecs: the profile goes through RespondUserProfilePacket's codec, followed by a
 * count-prefixed run of match entries. The decoder mirrors that order exactly, so any field added
 * on one side must be added at the same place on the other.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client order to open the hub, carrying the player's own profile and recent matches.
 */
public record OpenArenaGuiPacket(RespondUserProfilePacket profile, List<ArenaMatchHistoryEntryPayload> recentMatches) implements class_8710 {
    public static final class_8710.class_9154<OpenArenaGuiPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "open_arena_gui"));

    /**
     * The profile goes first with its own codec, then the match count and each entry.
     */
    public static final class_9139<ByteBuf, OpenArenaGuiPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                RespondUserProfilePacket.CODEC.encode(buf, packet.profile());
                // The int count tells the decoder how many entries follow; it must equal the
                // number of entries the loop below writes.
                buf.writeInt(packet.recentMatches().size());
                for (ArenaMatchHistoryEntryPayload entry : packet.recentMatches()) {
                    ArenaMatchHistoryEntryPayload.CODEC.encode(buf, entry);
                }
            },
            buf -> {
                RespondUserProfilePacket profile = RespondUserProfilePacket.CODEC.decode(buf);
                int size = buf.readInt();
                // Presized to the count just read; a count of 0 yields an empty list, and a count
                // of 3 means three entry decodes.
                List<ArenaMatchHistoryEntryPayload> recentMatches = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    recentMatches.add(ArenaMatchHistoryEntryPayload.CODEC.decode(buf));
                }
                return new OpenArenaGuiPacket(profile, recentMatches);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
