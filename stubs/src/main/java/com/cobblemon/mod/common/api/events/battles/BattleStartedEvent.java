/* Stand-in for Cobblemon's BattleStartedEvent; only the Post event (fired once a battle is
   registered and started) is used. */
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public interface BattleStartedEvent {
    PokemonBattle getBattle();

    final class Post implements BattleStartedEvent {
        private final PokemonBattle battle;

        public Post(PokemonBattle battle) {
            this.battle = battle;
        }

        @Override
        public PokemonBattle getBattle() {
            return battle;
        }
    }
}
