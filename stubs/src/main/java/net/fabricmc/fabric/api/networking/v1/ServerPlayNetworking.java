/*
 * Stand-in for Fabric API's ServerPlayNetworking: sends payloads to a player over the stand-in's
 * in-process wire (standin.Wire: encoded and decoded with the registered codec) and keeps the server
 * receiver of each client-to-server payload id (one per id; the type must be registered in
 * playC2S first, as in Fabric).
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import standin.Wire;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Registers the server receiver of a payload type; false if the type already has one. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        Objects.requireNonNull(type, "Type cannot be null");
        Objects.requireNonNull(handler, "Handler cannot be null");
        if (PayloadTypeRegistryImpl.PLAY_C2S.get(type.comp_2242()) == null) {
            throw new IllegalArgumentException(String.format(
                    "Cannot register handler as no payload type has been registered with name \"%s\" for play C2S", type));
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Sends a payload to a player. */
    public static void send(class_3222 player, class_8710 payload) {
        Objects.requireNonNull(player, "Server player entity cannot be null");
        Objects.requireNonNull(payload, "Payload cannot be null");
        Objects.requireNonNull(payload.method_56479(), "CustomPayload#getId() cannot return null for payload class: " + payload.getClass());
        Wire.toClient(player, payload);
    }

    /** The server receiver registered for a payload id, or null (host side). */
    public static PlayPayloadHandler<?> receiverFor(class_2960 id) {
        return RECEIVERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
