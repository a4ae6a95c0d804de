/* Stand-in for Cobblemon's SwitchActionResponse: send in another Pokémon of the actor's team. Valid
   when that Pokémon belongs to the actor, has health left and is not already out. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.UUID;

public class SwitchActionResponse extends ShowdownActionResponse {
    private final UUID pokemonUUID;

    public SwitchActionResponse(UUID pokemonUUID) {
        this.pokemonUUID = pokemonUUID;
    }

    public UUID getPokemonUUID() {
        return pokemonUUID;
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        for (BattlePokemon pokemon : activeBattlePokemon.getActor().getPokemonList()) {
            if (pokemon.getUuid().equals(pokemonUUID)) {
                return pokemon.canBeSentOut();
            }
        }
        return false;
    }
}
