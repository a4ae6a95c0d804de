package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.class_3222;

/**
 * Bloqueia interações do jogador enquanto ele está em batalha: ataques,
 * uso de itens, clique em blocos e drop de itens.
 */
public class InteractionLockHandler {
    
    /**
     * Each listener checks only server-side players; any other player passes through without a
     * check.
     */
    public static void registerListeners() {
        // Impede atacar entidades
        PlayerEvent.ATTACK_ENTITY.register((player, level, entity, hand, hitResult) -> {
            if (player instanceof class_3222 serverPlayer && isLocked(serverPlayer)) {
                // interruptFalse cancels the action and stops later listeners from allowing it.
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });

        //  Impede usar itens da hotbar
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            if (player instanceof class_3222 serverPlayer && isLocked(serverPlayer)) {
                // The held item is returned unchanged alongside the cancel, since the compound
                // result needs a value.
                return CompoundEventResult.interruptFalse(player.method_5998(hand));
            }
            return CompoundEventResult.pass();
        });

        // Impede interagir com blocos
        InteractionEvent.RIGHT_CLICK_BLOCK.register((player, hand, pos, face) -> {
            if (player instanceof class_3222 serverPlayer && isLocked(serverPlayer)) {
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });

        // Impede dropar itens 
        PlayerEvent.DROP_ITEM.register((player, itemEntity) -> {
            if (player instanceof class_3222 serverPlayer && isLocked(serverPlayer)) {
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
        
        // Although the message mentions movement, only attacks, item use, block clicks and drops
        // are registered here.
        CobblemonBattleHUB.LOGGER.info("Movement and Interaction lock handler registered");
    }

    /**
     * Verifica se um jogador está em batalha ativa.
     * Se estiver, qualquer tentativa de interação será bloqueada.
     */
    public static boolean isLocked(class_3222 player) {
        return BattleManager.getInstance().isInBattle(player);
    }
}
