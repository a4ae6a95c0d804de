/*
 * Carries two lists of ladder ids, the active ranked ones and the active casual ones, as an admin
 * update, each written as a list of strings under its own payload id.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Admin request replacing the lists of active ranked and casual ladder ids.
 */
public record UpdateRankedConfigPacket(List<String> activeRankedLadders, List<String> activeCasualLadders) implements class_8710 {
    /**
     * Named TYPE, not ID; method_56479 below returns it.
     */
    public static final class_8710.class_9154<UpdateRankedConfigPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "update_ranked_config"));

    public static final class_9139<ByteBuf, UpdateRankedConfigPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // The ranked list is written before the casual one and the decoder reads them in
                // that same order, so swapping either side would hand each list to the wrong
                // field.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, packet.activeRankedLadders());
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, packet.activeCasualLadders());
            },
            buf -> new UpdateRankedConfigPacket(
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
