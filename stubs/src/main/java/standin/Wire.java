/*
 * Stand-in host: the in-process network between the stand-in server and its client. Each payload is
 * encoded with the codec registered for its id and direction into a class_9129 buffer and decoded
 * again, so a codec fault (or bytes left over) shows; a payload type not registered for its
 * direction fails. Server to client: the decoded payload is printed ([payload Name] id payload) and
 * handed to the client sink, if a client stand-in has set one. Client to server: the decoded payload
 * goes to the server receiver registered for its id, on the server thread, then queued tasks run.
 */
package standin;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Wire {
    private static final Logger LOGGER = LoggerFactory.getLogger("Wire");

    /** Where payloads sent to players go on the client side. */
    @FunctionalInterface
    public interface ClientSink {
        void deliver(class_3222 player, class_8710 payload);
    }

    /** The client side of the wire; null while no client stand-in is attached. */
    public static volatile ClientSink clientSink;

    private Wire() {}

    /** Server to client: a payload sent to a player (ServerPlayNetworking.send). */
    public static void toClient(class_3222 player, class_8710 payload) {
        if (player.method_14239()) return;
        String name = player.method_7334().getName();
        class_8710 decoded = roundTrip(PayloadTypeRegistryImpl.PLAY_S2C, payload, player.field_13995, name);
        Out.add("payload", name, payload.method_56479().comp_2242() + " " + decoded, decoded);
        ClientSink sink = clientSink;
        if (sink != null) sink.deliver(player, decoded);
    }

    /** Client to server: a payload the player's client sends; it reaches the registered receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fromClient(class_3222 player, class_8710 payload) {
        if (player.method_14239()) return;
        MinecraftServer server = player.field_13995;
        class_8710 decoded = roundTrip(PayloadTypeRegistryImpl.PLAY_C2S, payload, server, player.method_7334().getName());
        ServerPlayNetworking.PlayPayloadHandler receiver = ServerPlayNetworking.receiverFor(payload.method_56479().comp_2242());
        if (receiver != null) {
            receiver.receive(decoded, new ReceiverContext(player, server));
        }
        server.runTasks();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_8710 roundTrip(PayloadTypeRegistryImpl<class_9129> registry, class_8710 payload,
                                        MinecraftServer server, String playerName) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139 codec = registry.get(id);
        if (codec == null) {
            String message = "Payload type " + id + " is not registered for " + registry;
            Out.add("payload-error", playerName, message, payload);
            throw new IllegalArgumentException(message);
        }
        // Unlike a real connection, the payload is encoded and decoded in memory in one buffer, so
        // no bytes travel and packets are never compressed.
        class_9129 buf = new class_9129(server.method_30611());
        try {
            codec.encode(buf, payload);
            class_8710 decoded = (class_8710) codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + id + " was larger than I expected, found "
                        + buf.readableBytes() + " bytes extra whilst reading it");
            }
            return decoded;
        } catch (RuntimeException e) {
            LOGGER.error("Payload {} failed on the wire ({})", id, registry, e);
            Out.add("payload-error", playerName, id + " " + e, payload);
            throw e;
        } finally {
            ((ByteBuf) buf).release();
        }
    }

    private record ReceiverContext(class_3222 player, MinecraftServer server) implements ServerPlayNetworking.Context {
    }
}
