/* Stand-in for Cobblemon's /stopbattle <player> command (permission level 2): ends and closes the
   battle the player takes part in, without a winner. The mod runs it from the console after every
   session; Cobblemon.initialize() registers it with the other commands. */
package com.cobblemon.mod.common.command;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class StopBattleCommand {
    private StopBattleCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("stopbattle")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(StopBattleCommand::execute)));
    }

    private static int execute(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        String name = player.method_5477().getString();
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null) {
            context.getSource().method_9213(class_2561.method_43470(name + " is not in a battle."));
            return 0;
        }
        battle.stop();
        context.getSource().method_9226(() -> class_2561.method_43470("Stopped the battle of " + name + "."), true);
        return 1;
    }
}
