/* Stand-in for Cobblemon's MoveActionResponse: use a move (by Showdown id) on a target slot ("p2a"),
   optionally with a gimmick. Valid when no switch is forced and the move is offered and usable. Moves
   do nothing in the stand-in battle, so the target and the gimmick are not kept. */
package com.cobblemon.mod.common.battles;

public class MoveActionResponse extends ShowdownActionResponse {
    private final String moveName;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        if (forceSwitch || showdownMoveSet == null) {
            return false;
        }
        for (InBattleMove move : showdownMoveSet.getMoves()) {
            if (move.getId().equals(moveName)) {
                return move.canBeUsed();
            }
        }
        return false;
    }
}
