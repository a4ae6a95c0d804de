/* Stand-in for Cobblemon's StrongBattleAI. No damage calculation is rebuilt: when a switch is forced
   (or no moves are offered) it sends in the first Pokémon of the team that can go out, otherwise it
   uses the first usable move offered, aimed at the first occupied slot of the other side; with
   nothing possible it passes. The skill level would not change the choice, so it is not kept. */
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class StrongBattleAI {
    public StrongBattleAI(int skill) {
    }

    public ShowdownActionResponse choose(ActiveBattlePokemon activeBattlePokemon, PokemonBattle battle, BattleSide aiSide,
            ShowdownMoveset moveset, boolean forceSwitch) {
        if (forceSwitch || moveset == null) {
            for (BattlePokemon pokemon : activeBattlePokemon.getActor().getPokemonList()) {
                if (pokemon.canBeSentOut()) {
                    return new SwitchActionResponse(pokemon.getUuid());
                }
            }
            return PassActionResponse.INSTANCE;
        }
        String target = null;
        for (BattleActor opponent : aiSide.getOppositeSide().getActors()) {
            for (ActiveBattlePokemon active : opponent.getActivePokemon()) {
                if (target == null && active.getBattlePokemon() != null) {
                    target = active.getPNX();
                }
            }
        }
        for (InBattleMove move : moveset.getMoves()) {
            if (move.canBeUsed()) {
                return new MoveActionResponse(move.getId(), target, null);
            }
        }
        return PassActionResponse.INSTANCE;
    }
}
