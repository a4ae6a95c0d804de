/*
 * Carries a tournament id from client to server as a single string; ServerPacketHandler passes it,
 * past the licence check, to TournamentManager.registerPlayer along with the sending player.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client request to register in the tournament with this id.
 */
public record RegisterTournamentPacket(String tournamentId) implements class_8710 {
    public static final class_8710.class_9154<RegisterTournamentPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "register_tournament"));

    public static final class_9139<ByteBuf, RegisterTournamentPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.field_48554.encode(buf, packet.tournamentId()),
            buf -> new RegisterTournamentPacket(class_9135.field_48554.decode(buf))
    );

    /**
     * Returns the same ID that ServerPacketHandler registers with CODEC, which ties this payload
     * to its codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
