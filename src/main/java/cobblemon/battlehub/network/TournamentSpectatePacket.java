/*
 * Carries one match id, either a tournament block id or an arena session id, from client to server
 * as a single string under its own payload id.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client request to watch a tournament match, named by its block id or arena session id.
 */
public record TournamentSpectatePacket(String matchId) implements class_8710 {
    public static final class_8710.class_9154<TournamentSpectatePacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "tournament_spectate"));

    /**
     * Writes only the match id string, and decoding reads that one string back, so nothing on the
     * wire marks which kind of id it is.
     */
    public static final class_9139<ByteBuf, TournamentSpectatePacket> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.field_48554.encode(buf, packet.matchId()),
            buf -> new TournamentSpectatePacket(class_9135.field_48554.decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
