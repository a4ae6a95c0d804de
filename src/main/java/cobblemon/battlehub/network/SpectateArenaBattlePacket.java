/*
 * Carries a request to watch an arena battle, holding an optional session UUID that is turned into
 * bytes and back by CODEC.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Pedido para assistir uma batalha da arena.
 * Contém o session ID da batalha desejada, ou vazio se nenhuma for escolhida.
 */
public record SpectateArenaBattlePacket(Optional<UUID> targetSessionId) implements class_8710 {
    public static final class_8710.class_9154<SpectateArenaBattlePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "spectate_arena_battle"));

    public static final class_9139<ByteBuf, SpectateArenaBattlePacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            // Wire format is a boolean flag and then, only when the flag is true, the UUID as two
            // longs with the most significant half first. An empty request is therefore a single
            // byte.
            if (packet.targetSessionId().isPresent()) {
                buf.writeBoolean(true);
                buf.writeLong(packet.targetSessionId().get().getMostSignificantBits());
                buf.writeLong(packet.targetSessionId().get().getLeastSignificantBits());
            } else {
                buf.writeBoolean(false);
            }
        },
        buf -> {
            if (buf.readBoolean()) {
                // Java evaluates arguments left to right, so the first readLong becomes the most
                // significant bits, matching the write order.
                return new SpectateArenaBattlePacket(Optional.of(new UUID(buf.readLong(), buf.readLong())));
            } else {
                return new SpectateArenaBattlePacket(Optional.empty());
            }
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
