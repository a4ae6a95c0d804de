/* Stand-in for Cobblemon's AlreadyInBattleError: a player is already in a battle. */
package com.cobblemon.mod.common.battles;

import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class AlreadyInBattleError implements BattleStartError {
    private final UUID playerUuid;
    private final String playerName;

    public AlreadyInBattleError(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
    }

    @Override
    public class_5250 getMessageFor(class_1297 entity) {
        if (entity != null && playerUuid.equals(entity.method_5667())) {
            // This stub gives plain English text, where Cobblemon gives a translatable message.
            return class_2561.method_43470("You are already in a battle.");
        }
        return class_2561.method_43470(playerName + " is already in a battle.");
    }
}
