/*
 * Relays one chat line as text JSON plus a flag for the global channel; the JSON is passed on
 * without being parsed.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client chat line relayed from Carbon, as text JSON, and whether it came from the
 * global channel.
 */
public record CarbonChatMessagePayload(String messageJson, boolean isGlobal) implements class_8710 {
    public static final class_8710.class_9154<CarbonChatMessagePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "carbon_chat_message"));

    public static final class_9139<ByteBuf, CarbonChatMessagePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // The JSON goes first with a length cap of 262144, then one boolean byte; the
                // decoder reads them in that order because constructor arguments are evaluated
                // left to right.
                class_9135.method_56364(262144).encode(buf, packet.messageJson());
                buf.writeBoolean(packet.isGlobal());
            },
            buf -> new CarbonChatMessagePayload(class_9135.method_56364(262144).decode(buf), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
