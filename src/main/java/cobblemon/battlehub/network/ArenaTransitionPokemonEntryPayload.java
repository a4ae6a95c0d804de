/*
 * Describes one Pokémon as text fields plus a level, with a codec that writes them to a byte
 * buffer and reads them back in the same order. The record has no packet type of its own, so only
 * its codec and constructors are available to other code.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ArenaTransitionPokemonEntryPayload(
        String speciesKey,
        String speciesName,
        String abilityName,
        String heldItemName,
        List<String> typeNames,
        List<String> moveNames,
        String natureName,
        int level
) {
    /**
     * The encoder and decoder must visit fields in the same order: four strings, two string lists,
     * one string, then the level. Reordering either side shifts every later read onto the wrong
     * bytes.
     */
    public static final class_9139<ByteBuf, ArenaTransitionPokemonEntryPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                class_9135.field_48554.encode(buf, payload.speciesKey());
                class_9135.field_48554.encode(buf, payload.speciesName());
                class_9135.field_48554.encode(buf, payload.abilityName());
                class_9135.field_48554.encode(buf, payload.heldItemName());
                // The string codec is wrapped into a list codec so that each whole list
                // round-trips as one value.
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, payload.typeNames());
                class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, payload.moveNames());
                class_9135.field_48554.encode(buf, payload.natureName());
                // The level is written as a fixed four-byte int, which `readInt` reads back in the
                // decoder.
                buf.writeInt(payload.level());
            },
            buf -> new ArenaTransitionPokemonEntryPayload(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf),
                    class_9135.field_48554.decode(buf),
                    buf.readInt()
            )
    );

    /**
     * Used when only the species is known: the ability, item and nature names become empty
     * strings, both lists become empty immutable lists, and the level is 0.
     */
    public ArenaTransitionPokemonEntryPayload(String speciesKey, String speciesName) {
        this(speciesKey, speciesName, "", "", List.of(), List.of(), "", 0);
    }
}
