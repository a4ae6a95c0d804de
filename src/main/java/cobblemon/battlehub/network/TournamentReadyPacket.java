/*
 * Carries one block id from client to server as a ready-check, written and read as a single string
 * under its own payload id.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client ready-check for the tournament match block being prepared.
 */
public record TournamentReadyPacket(String blockId) implements class_8710 {
    public static final class_8710.class_9154<TournamentReadyPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "tournament_ready"));

    /**
     * Writes only the block id string; the decoder reads that same string back to rebuild the
     * record.
     */
    public static final class_9139<ByteBuf, TournamentReadyPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.field_48554.encode(buf, packet.blockId()),
            buf -> new TournamentReadyPacket(class_9135.field_48554.decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
