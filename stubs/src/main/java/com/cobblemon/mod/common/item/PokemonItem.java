/* Stand-in for Cobblemon's PokemonItem: from(pokemon, count) is a stack of the "cobblemon:pokemon_model"
   item (the icon the client draws); the stand-in keeps no per-species model data on it. */
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;

public final class PokemonItem {
    private PokemonItem() {
    }

    public static class_1799 from(Pokemon pokemon, int count) {
        return new class_1799(CobblemonItems.POKEMON_MODEL, count);
    }
}
