/*
 * Carries one team member's species key, level, fainted flag and held item, written as string,
 * int, boolean, string and read back in that same order.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ActiveBattlePokemonPayload(
    String speciesKey,
    int level,
    boolean fainted,
    String heldItem
) {
    /**
     * The fixed part is 5 bytes, a 4-byte int and a 1-byte boolean, and the rest depends on the
     * lengths of the two strings.
     */
    public static final class_9139<ByteBuf, ActiveBattlePokemonPayload> CODEC =
        class_9139.method_56438(
            (v, buf) -> {
                class_9135.field_48554.encode(buf, v.speciesKey());
                buf.writeInt(v.level());
                buf.writeBoolean(v.fainted());
                class_9135.field_48554.encode(buf, v.heldItem());
            },
            buf -> {
                String speciesKey = class_9135.field_48554.decode(buf);
                int level = buf.readInt();
                boolean fainted = buf.readBoolean();
                String heldItem = class_9135.field_48554.decode(buf);
                return new ActiveBattlePokemonPayload(speciesKey, level, fainted, heldItem);
            }
        );
}
