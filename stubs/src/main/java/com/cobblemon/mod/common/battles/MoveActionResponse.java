/* Stand-in for Cobblemon's MoveActionResponse: use a move (by Showdown id) on a target slot ("p2a"),
   optionally with a gimmick. Valid when no switch is forced and the move is offered and usable. */
package com.cobblemon.mod.common.battles;

public class MoveActionResponse extends ShowdownActionResponse {
    private final String moveName;
    private final String targetPnx;
    private final String gimmickID;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
        this.targetPnx = targetPnx;
        this.gimmickID = gimmickID;
    }

    public String getMoveName() {
        return moveName;
    }

    public String getTargetPnx() {
        return targetPnx;
    }

    public String getGimmickID() {
        return gimmickID;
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
