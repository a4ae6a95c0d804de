/*
 * Runs the common mod setup and then registers three hooks that stop players from using blocks,
 * using entities or running commands. A player is blocked while waiting in a battle queue or while
 * in a tournament match that is being prepared. Each hook checks QueueManager first and
 * TournamentManager second, so a player who is in both gets the queue message. The message is sent
 * through method_7353 with true, and the hook then returns a result that refuses the action.
 * Player objects that are not class_3222 are never checked, and neither are command sources
 * without a class_3222 player.
 */
package cobblemon.battlehub.fabric;

import app.tournament.BattleLang;
import app.tournament.QueueManager;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.tournament.TournamentManager;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.CommandPerformEvent;

import java.util.Locale;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_3222;

public class CobblemonBattleHUBFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CobblemonBattleHUB.init();
        
        // Block interaction with blocks for queued/tournament players.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Only class_3222 players are checked; any other player object falls through to
            // field_5811.
            if (player instanceof class_3222 serverPlayer) {
                if (QueueManager.getInstance().isQueued(serverPlayer)) {
                    serverPlayer.method_7353(
                        BattleLang.toText(serverPlayer.method_5682(), "queue.lock.blocks"),
                        true
                    );
                    // Returning field_5814 rather than field_5811 is what refuses the use, and the
                    // tournament check below is skipped.
                    return class_1269.field_5814;
                }
                if (TournamentManager.getInstance().isPlayerInPreparingMatch(serverPlayer)) {
                    serverPlayer.method_7353(
                        BattleLang.toText(serverPlayer.method_5682(), "tournament.lock.blocks"),
                        true
                    );
                    return class_1269.field_5814;
                }
            }
            return class_1269.field_5811;
        });
        
        // Block entity interaction for queued/tournament players.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Same lock order and return values as the block hook, with the entity message keys.
            if (player instanceof class_3222 serverPlayer) {
                if (QueueManager.getInstance().isQueued(serverPlayer)) {
                    serverPlayer.method_7353(
                        BattleLang.toText(serverPlayer.method_5682(), "queue.lock.entities"),
                        true
                    );
                    return class_1269.field_5814;
                }
                if (TournamentManager.getInstance().isPlayerInPreparingMatch(serverPlayer)) {
                    serverPlayer.method_7353(
                        BattleLang.toText(serverPlayer.method_5682(), "tournament.lock.entities"),
                        true
                    );
                    return class_1269.field_5814;
                }
            }
            return class_1269.field_5811;
        });

        // Block command execution (except battlehub commands) for queued/tournament players.
        CommandPerformEvent.EVENT.register(event -> {
            // When method_44023 yields null, the command always passes without any lock check.
            class_3222 player = event.getResults().getContext().getSource().method_44023();
            if (player == null) return EventResult.pass();

            // Lowercased with Locale.ROOT so the prefix test ignores case; for example "BHub
            // queue" becomes "bhub queue" and passes.
            String rawCommand = event.getResults().getReader().getString().toLowerCase(Locale.ROOT);
            // A plain prefix test on the command text: anything beginning with bh passes, which
            // already includes every text starting with bhub.
            boolean isHubCommand = rawCommand.startsWith("battlehub")
                    || rawCommand.startsWith("bhub")
                    || rawCommand.startsWith("cbh")
                    || rawCommand.startsWith("bh");
            if (isHubCommand) {
                return EventResult.pass();
            }

            if (QueueManager.getInstance().isQueued(player)) {
                player.method_7353(BattleLang.toText(player.method_5682(), "queue.lock.commands"), true);
                // interruptFalse stops the command from running once the message has been shown.
                return EventResult.interruptFalse();
            }
            if (TournamentManager.getInstance().isPlayerInPreparingMatch(player)) {
                player.method_7353(BattleLang.toText(player.method_5682(), "tournament.lock.commands"), true);
                return EventResult.interruptFalse();
            }

            return EventResult.pass();
        });
    }
}
