/* Stand-in for Cobblemon's BattleRegistry (called statically by the mod): the live battles by id and
   by participating player. A battle stays registered until it is closed. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> PLAYER_TO_BATTLE = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    /** Registers and starts a battle between two sides, then emits BATTLE_STARTED_POST. */
    public static SuccessfulBattleStart startBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        BATTLES.put(battle.getBattleId(), battle);
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor) {
                PLAYER_TO_BATTLE.put(actor.getUuid(), battle.getBattleId());
            }
        }
        battle.start();
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedEvent.Post(battle));
        return new SuccessfulBattleStart(battle);
    }

    /** Nullable. */
    public static PokemonBattle getBattle(UUID battleId) {
        return battleId == null ? null : BATTLES.get(battleId);
    }

    /** The registered battle the player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID playerUuid) {
        UUID battleId = PLAYER_TO_BATTLE.get(playerUuid);
        return battleId == null ? null : BATTLES.get(battleId);
    }

    /** Removes the battle from the registry (it stays as it is otherwise). */
    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId(), battle);
        for (BattleActor actor : battle.getActors()) {
            PLAYER_TO_BATTLE.remove(actor.getUuid(), battle.getBattleId());
        }
    }
}
