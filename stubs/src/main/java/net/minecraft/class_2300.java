/* Stand-in for Minecraft's EntitySelector (intermediary class_2300): a parsed player name or UUID,
   resolved against the online players when the command runs. */
package net.minecraft;

import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2300 {
    private final String playerName;
    private final UUID uuid;

    class_2300(String playerName, UUID uuid) {
        this.playerName = playerName;
        this.uuid = uuid;
    }

    /** getPlayer(source): the online player, or "No player was found". */
    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        class_3324 players = source.method_9211().method_3760();
        class_3222 player = uuid != null ? players.method_14602(uuid) : players.method_14566(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
