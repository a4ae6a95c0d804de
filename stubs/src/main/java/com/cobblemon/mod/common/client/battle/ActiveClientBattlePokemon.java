/* Stand-in for Cobblemon's ActiveClientBattlePokemon: an active slot of a client battle actor, read
   from the server battle's slot it mirrors; its Pokémon is null while the slot is empty. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class ActiveClientBattlePokemon {
    private final ActiveBattlePokemon slot;

    public ActiveClientBattlePokemon(ActiveBattlePokemon slot) {
        this.slot = slot;
    }

    /** Nullable. */
    public ClientBattlePokemon getBattlePokemon() {
        BattlePokemon pokemon = slot.getBattlePokemon();
        return pokemon == null ? null : new ClientBattlePokemon(pokemon.getUuid());
    }
}
