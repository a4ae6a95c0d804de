/* Stand-in for Cobblemon's ClientBattleActor: a battle actor as the client knows it, read from the
   server battle's actor it mirrors. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import java.util.ArrayList;
import java.util.List;

public class ClientBattleActor {
    private final BattleActor actor;

    public ClientBattleActor(BattleActor actor) {
        this.actor = actor;
    }

    public List<ActiveClientBattlePokemon> getActivePokemon() {
        List<ActiveClientBattlePokemon> active = new ArrayList<>();
        for (ActiveBattlePokemon slot : actor.getActivePokemon()) active.add(new ActiveClientBattlePokemon(slot));
        return active;
    }
}
