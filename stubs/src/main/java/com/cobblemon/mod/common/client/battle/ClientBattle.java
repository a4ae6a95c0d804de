/* Stand-in for Cobblemon's ClientBattle: the battle the player takes part in, as the client knows it:
   the server battle's id and its two sides, the player's own side first (side1 is the ally side on
   the client), and the messages received. */
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;
import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide[] sides;
    private final ClientBattleMessageQueue messages = new ClientBattleMessageQueue();

    public ClientBattle(UUID battleId, ClientBattleSide side1, ClientBattleSide side2) {
        this.battleId = battleId;
        this.sides = new ClientBattleSide[] { side1, side2 };
    }

    /** The client's view of a server battle for the player with that UUID (host side). */
    public static ClientBattle of(PokemonBattle battle, UUID playerUuid) {
        BattleSide own = battle.getSide1();
        for (BattleActor actor : battle.getSide2().getActors()) {
            if (actor.getUuid().equals(playerUuid)) own = battle.getSide2();
        }
        BattleSide other = own == battle.getSide1() ? battle.getSide2() : battle.getSide1();
        return new ClientBattle(battle.getBattleId(), new ClientBattleSide(own), new ClientBattleSide(other));
    }

    public UUID getBattleId() {
        return battleId;
    }

    public ClientBattleSide[] getSides() {
        return sides.clone();
    }

    public ClientBattleMessageQueue getMessages() {
        return messages;
    }
}
