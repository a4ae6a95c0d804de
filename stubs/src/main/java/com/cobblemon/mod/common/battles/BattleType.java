/* Stand-in for Cobblemon's BattleType: how many Pokémon each actor has out at once. */
package com.cobblemon.mod.common.battles;

public interface BattleType {
    int getSlotsPerActor();
}
