/*
 * Sends the state of every tournament from server to client as one JSON string under its own
 * payload id.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client state of every tournament, as one JSON document.
 */
public record TournamentSyncStatePacket(String multiTournamentJson) implements class_8710 {
    public static final class_8710.class_9154<TournamentSyncStatePacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "tournament_sync_state"));

    /**
     * Uses a string codec with an explicit bound of 262144 characters instead of the plain string
     * codec of the other packets, since the whole document travels in one field; encoder and
     * decoder share the same bound.
     */
    public static final class_9139<ByteBuf, TournamentSyncStatePacket> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.method_56364(262144).encode(buf, packet.multiTournamentJson()),
            buf -> new TournamentSyncStatePacket(class_9135.method_56364(262144).decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
