package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Thin, defensive wrapper around {@link ServerPlayNetworking#send}.
 *
 * <p>A null player or packet is ignored. Any exception thrown while sending
 * is caught, logged at DEBUG, and swallowed, so a failed send never
 * propagates to the caller.
 */
public final class SafePacketSender {

    private SafePacketSender() {}

    /**
     * Returns nothing, so callers cannot tell a sent packet from a dropped one. Only Exception is
     * caught; an Error still propagates.
     */
    public static <T extends net.minecraft.class_8710> void send(class_3222 player, T packet) {
        // Null inputs return silently before any send is attempted, so callers may pass a possibly
        // absent player or packet without checking first.
        if (player == null || packet == null) return;
        try {
            // Any exception from the send is caught below and only logged at DEBUG.
            ServerPlayNetworking.send(player, packet);
        } catch (Exception e) {
            // Logged at DEBUG only and otherwise ignored.
            CobblemonBattleHUB.LOGGER.debug("[ArenaNet] Failed to send {} to {}: {}",
                    packet.getClass().getSimpleName(),
                    player.method_5477().getString(),
                    e.getMessage());
        }
    }
}
