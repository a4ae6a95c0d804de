/*
 * Stand-in for Fabric API's ClientPlayNetworking: keeps the client receiver of each server-to-client
 * payload id (one per id; the type must be registered in playS2C first, as in Fabric) and sends
 * payloads to the server over the stand-in's in-process wire, as the player the client is connected
 * as (standin.Wire.fromClient). The host hands received payloads to the receivers (receiverFor).
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import standin.Wire;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    /** Registers the client receiver of a payload type; false if the type already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        Objects.requireNonNull(type, "Type cannot be null");
        Objects.requireNonNull(handler, "Handler cannot be null");
        if (PayloadTypeRegistryImpl.PLAY_S2C.get(type.comp_2242()) == null) {
            throw new IllegalArgumentException(String.format(
                    "Cannot register handler as no payload type has been registered with name \"%s\" for play S2C", type));
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Sends a payload to the server. */
    public static void send(class_8710 payload) {
        Objects.requireNonNull(payload, "Payload cannot be null");
        Objects.requireNonNull(payload.method_56479(), "CustomPayload#getId() cannot return null for payload class: " + payload.getClass());
        class_634 handler = class_310.method_1551().method_1562();
        // Fabric needs only a network handler to send. This stub also needs the handler to give a
        // server player, and throws as if not in game when it gives none.
        class_3222 player = handler == null ? null : handler.getServerPlayer();
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        Wire.fromClient(player, payload);
    }

    /** The client receiver registered for a payload id, or null (host side). */
    public static PlayPayloadHandler<?> receiverFor(class_2960 id) {
        return RECEIVERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
