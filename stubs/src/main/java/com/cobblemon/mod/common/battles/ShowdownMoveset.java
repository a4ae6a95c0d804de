/* Stand-in for Cobblemon's ShowdownMoveset: the moves offered for one active slot in a request
   (Struggle alone when nothing else is usable), and the Gimmick enum. */
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownMoveset {
    public enum Gimmick {
        MEGA_EVOLUTION,
        Z_POWER,
        DYNAMAX,
        TERASTALLIZATION
    }

    private final List<InBattleMove> moves;

    public ShowdownMoveset(List<InBattleMove> moves) {
        this.moves = List.copyOf(moves);
    }

    public List<InBattleMove> getMoves() {
        return moves;
    }
}
