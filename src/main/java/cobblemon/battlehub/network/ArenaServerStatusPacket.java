/*
 * Sends five int counters as one payload; of these, ClientPacketHandler reads only queuedPlayers
 * into the shared client state.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client live counters: players online, players queued, battles running, and total and
 * free arenas.
 */
public record ArenaServerStatusPacket(int onlinePlayers, int queuedPlayers, int activeBattles, int totalArenas, int freeArenas) implements class_8710 {
    public static final class_8710.class_9154<ArenaServerStatusPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "arena_server_status"));

    /**
     * Each counter is a four-byte int, twenty bytes in all, written in record order. The decoder's
     * readInt calls run left to right, so the fields come back in the same order.
     */
    public static final class_9139<ByteBuf, ArenaServerStatusPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.writeInt(packet.onlinePlayers());
                buf.writeInt(packet.queuedPlayers());
                buf.writeInt(packet.activeBattles());
                buf.writeInt(packet.totalArenas());
                buf.writeInt(packet.freeArenas());
            },
            buf -> new ArenaServerStatusPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
