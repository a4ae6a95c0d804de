/* Stand-in for Cobblemon's InsufficientPokemonError: a player has fewer usable Pokémon than the
   format sends out at once. */
package com.cobblemon.mod.common.battles;

import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class InsufficientPokemonError implements BattleStartError {
    private final UUID playerUuid;
    private final String playerName;
    private final int requiredCount;
    private final int hadCount;

    public InsufficientPokemonError(UUID playerUuid, String playerName, int requiredCount, int hadCount) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.requiredCount = requiredCount;
        this.hadCount = hadCount;
    }

    @Override
    public class_5250 getMessageFor(class_1297 entity) {
        if (entity != null && playerUuid.equals(entity.method_5667())) {
            return class_2561.method_43470("You need at least " + requiredCount
                    + " healthy Pokémon for this battle, but you have " + hadCount + ".");
        }
        return class_2561.method_43470(playerName + " needs at least " + requiredCount
                + " healthy Pokémon for this battle, but has " + hadCount + ".");
    }
}
