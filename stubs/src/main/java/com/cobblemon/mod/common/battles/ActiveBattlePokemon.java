/* Stand-in for Cobblemon's ActiveBattlePokemon: one of an actor's battle slots and the Pokémon in it. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class ActiveBattlePokemon {
    private final BattleActor actor;
    private final int slot;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, int slot, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.slot = slot;
        this.battlePokemon = battlePokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    /** Nullable: an empty slot. */
    public BattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    public void setBattlePokemon(BattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    /** The Showdown position, e.g. "p1a" for the first slot of side 1. */
    public String getPNX() {
        return actor.getShowdownId() + (char) ('a' + slot);
    }
}
