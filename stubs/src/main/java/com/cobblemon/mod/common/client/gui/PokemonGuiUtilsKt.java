/* Stand-in for Cobblemon's PokemonGuiUtilsKt: drawProfilePokemon draws a Pokémon model in a GUI; the
   renderer is not rebuilt, so nothing is drawn; a species not in the stand-in table has no model and
   throws, as Cobblemon does for a species it has not loaded. */
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(class_2960 species, class_4587 matrixStack, Quaternionf rotation,
                                          PoseType poseType, PosableState state, float partialTicks, float scale,
                                          boolean applyProfileTransform, boolean applyBaseScale, boolean doQuaternion,
                                          float r, float g, float b, float a, float headYaw, float headPitch) {
        if (PokemonSpecies.getByName(species.toString()) == null) throw new NullPointerException("No species " + species);
    }
}
