/*
 * Sends the chat configuration as one JSON string from server to client, a single field encoded
 * and decoded by the same codec call.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client chat configuration (the ChatConfig JSON).
 */
public record SyncChatConfigPayload(String configJson) implements class_8710 {
    public static final class_8710.class_9154<SyncChatConfigPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "sync_chat_config"));

    /**
     * The encoder and the decoder pass the same 262144 argument to method_56364; keep them equal
     * when changing either one.
     */
    public static final class_9139<ByteBuf, SyncChatConfigPayload> CODEC = class_9139.method_56438(
            (packet, buf) -> class_9135.method_56364(262144).encode(buf, packet.configJson()),
            buf -> new SyncChatConfigPayload(class_9135.method_56364(262144).decode(buf))
    );

    /**
     * Returns ID, the type that ServerPacketHandler registers with this CODEC for server-to-client
     * sending.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
