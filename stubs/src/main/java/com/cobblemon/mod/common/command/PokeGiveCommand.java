/* Stand-in for Cobblemon's /pokegive and /pokegiveother commands (permission level 2), in the form the
   mod's shop data uses: pokegive PLAYER PROPERTIES and pokegiveother PLAYER PROPERTIES. The Pokémon
   made from the properties joins that player's party, as the host's give line does (a [host] line
   says what was given, or that the party is full). */
package com.cobblemon.mod.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import standin.GameLines;

public final class PokeGiveCommand {
    private PokeGiveCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Both names here take a player and then the properties. In Cobblemon, pokegive takes only
        // the properties and gives to the player who runs it.
        for (String name : new String[] {"pokegive", "pokegiveother"}) {
            dispatcher.register(class_2170.method_9247(name)
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("properties", StringArgumentType.greedyString())
                                    .executes(context -> GameLines.give(context.getSource().method_9211(),
                                            class_2186.method_9315(context, "player"),
                                            StringArgumentType.getString(context, "properties")) ? 1 : 0))));
        }
    }
}
