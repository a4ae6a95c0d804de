/* Stand-in for Cobblemon's ShowdownActionResponse: one answer of a battle actor for one active slot
   (a move, a switch, a pass or a forfeit). */
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
    /**
     * Whether this answer is allowed for the slot, given its active Pokémon, the moves offered for it
     * (null during a forced switch) and whether a switch is forced.
     */
    public abstract boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch);
}
