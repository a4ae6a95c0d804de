/* Stand-in for Cobblemon's PokemonRenderer (a mixin target of the mod): the Pokémon entity renderer.
   Nothing is rendered; scale and render leave the matrices as they are. */
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class PokemonRenderer {
    public void scale(PokemonEntity entity, class_4587 matrices, float partialTicks) {
    }

    public void render(PokemonEntity entity, float entityYaw, float partialTicks, class_4587 matrices,
                       class_4597 buffer, int packedLight) {
    }
}
