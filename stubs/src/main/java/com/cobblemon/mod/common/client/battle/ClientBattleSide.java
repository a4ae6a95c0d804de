/* Stand-in for Cobblemon's ClientBattleSide: one side of a client battle, read from the server
   battle's side it mirrors. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;
import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final BattleSide side;

    public ClientBattleSide(BattleSide side) {
        this.side = side;
    }

    public List<ClientBattleActor> getActors() {
        List<ClientBattleActor> actors = new ArrayList<>();
        for (BattleActor actor : side.getActors()) actors.add(new ClientBattleActor(actor));
        return actors;
    }
}
