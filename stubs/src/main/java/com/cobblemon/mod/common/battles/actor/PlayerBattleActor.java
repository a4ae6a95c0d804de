/* Stand-in for Cobblemon's PlayerBattleActor: a battle actor played by a player. getEntity() is the
   online player with that UUID (null once the player has left), looked up on the player's server. */
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class PlayerBattleActor extends BattleActor {
    private final class_3222 player;

    public PlayerBattleActor(class_3222 player, List<BattlePokemon> pokemonList) {
        super(player.method_5667(), pokemonList);
        this.player = player;
    }

    public class_3222 getEntity() {
        MinecraftServer server = player.method_5682();
        // With no server this stub keeps its player; Cobblemon gives null.
        if (server == null) {
            return player.method_14239() ? null : player;
        }
        return server.method_3760().method_14602(getUuid());
    }
}
