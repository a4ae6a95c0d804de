/* Stand-in for Cobblemon's PassActionResponse (a Kotlin object): the slot does nothing this turn. The
   mod reaches it by Class.forName and its public static INSTANCE. */
package com.cobblemon.mod.common.battles;

public final class PassActionResponse extends ShowdownActionResponse {
    public static final PassActionResponse INSTANCE = new PassActionResponse();

    private PassActionResponse() {
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return true;
    }
}
