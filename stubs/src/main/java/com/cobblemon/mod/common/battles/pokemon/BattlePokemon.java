/* Stand-in for Cobblemon's BattlePokemon: a Pokémon taking part in a battle. effectedPokemon is the
   one the battle acts on (the party's own, or a copy when the battle must not touch the party). */
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

public class BattlePokemon {
    private final Pokemon effectedPokemon;
    private BattleActor actor;

    public BattlePokemon(Pokemon effectedPokemon) {
        this.effectedPokemon = effectedPokemon;
    }

    public UUID getUuid() {
        return effectedPokemon.getUuid();
    }

    public int getHealth() {
        return effectedPokemon.getCurrentHealth();
    }

    public int getMaxHealth() {
        return effectedPokemon.getMaxHealth();
    }

    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    public void setActor(BattleActor actor) {
        this.actor = actor;
    }

    /** True while the Pokémon is in one of its actor's active slots. */
    public boolean isSentOut() {
        if (actor == null) {
            return false;
        }
        for (ActiveBattlePokemon active : actor.getActivePokemon()) {
            if (active.getBattlePokemon() == this) {
                return true;
            }
        }
        return false;
    }

    public boolean canBeSentOut() {
        return getHealth() > 0 && !isSentOut();
    }
}
