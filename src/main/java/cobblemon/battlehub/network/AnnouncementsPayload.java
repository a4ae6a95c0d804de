/*
 * Carries a version number together with the announcement list as one JSON string, which is not
 * parsed here.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client announcements: the version and the raw JSON of the messages.
 */
public record AnnouncementsPayload(int versao, String jsonMensagens) implements class_8710 {
    public static final class_8710.class_9154<AnnouncementsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "announcements"));

    /**
     * Writes a four-byte int, then the JSON with a length cap of 262144. Java evaluates
     * constructor arguments left to right, so the decoder's readInt runs before the string is
     * decoded, matching the write order.
     */
    public static final class_9139<ByteBuf, AnnouncementsPayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.writeInt(packet.versao());
                class_9135.method_56364(262144).encode(buf, packet.jsonMensagens());
            },
            buf -> new AnnouncementsPayload(buf.readInt(), class_9135.method_56364(262144).decode(buf))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
