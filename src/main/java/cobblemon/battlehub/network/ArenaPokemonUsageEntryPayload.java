/*
 * Holds usage counts for one species, namely uses, wins and losses, along with speciesKey and
 * speciesName, encoded as two strings followed by three ints.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaPokemonUsageEntryPayload(
    String speciesKey,
    String speciesName,
    int uses,
    int wins,
    int losses
) {
    /**
     * The reader relies on left-to-right argument evaluation to read speciesKey before
     * speciesName, then uses, wins and losses in the order they were written.
     */
    public static final class_9139<ByteBuf, ArenaPokemonUsageEntryPayload> CODEC = class_9139.method_56438(
        (v, buf) -> {
            class_9135.field_48554.encode(buf, v.speciesKey());
            class_9135.field_48554.encode(buf, v.speciesName());
            buf.writeInt(v.uses());
            buf.writeInt(v.wins());
            buf.writeInt(v.losses());
        },
        buf -> new ArenaPokemonUsageEntryPayload(
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        )
    );
}
