/*
 * Carries one or more chosen slot indexes as the select_arena_lead payload. CODEC is built with
 * method_56434 from class_9135.field_49675 adapted by method_56433(class_9135.method_56363()), the
 * slotIndexes accessor and the list constructor. Both constructors funnel into that list
 * constructor, which normalizes the list.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SelectArenaLeadPacket(List<Integer> slotIndexes) implements class_8710 {
    public static final class_8710.class_9154<SelectArenaLeadPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "select_arena_lead"));

    public static final class_9139<ByteBuf, SelectArenaLeadPacket> CODEC =
            class_9139.method_56434(
                    class_9135.field_49675.method_56433(class_9135.method_56363()),
                    SelectArenaLeadPacket::slotIndexes,
                    SelectArenaLeadPacket::new
            );

    /**
     * Single-slot form. For example, new SelectArenaLeadPacket(2) stores List.of(2).
     */
    public SelectArenaLeadPacket(int slotIndex) {
        this(List.of(slotIndex));
    }

    public SelectArenaLeadPacket(List<Integer> slotIndexes) {
        // A null list becomes an empty one. Any other list passes through List.copyOf, so the
        // stored list is unmodifiable and a null element throws NullPointerException.
        this.slotIndexes = slotIndexes == null ? List.of() : List.copyOf(slotIndexes);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
