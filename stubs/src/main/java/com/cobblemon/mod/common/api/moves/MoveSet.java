/* Stand-in for Cobblemon's MoveSet: up to four moves; getMoves() lists the filled slots. */
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

public final class MoveSet {
    public static final int MOVE_COUNT = 4;

    private final Move[] moves = new Move[MOVE_COUNT];

    public List<Move> getMoves() {
        List<Move> list = new ArrayList<>();
        for (Move move : moves) {
            if (move != null) {
                list.add(move);
            }
        }
        return list;
    }

    public void clear() {
        java.util.Arrays.fill(moves, null);
    }

    /** Puts the move in the first empty slot; false when all four are filled. */
    public boolean add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (moves[i] == null) {
                moves[i] = move;
                return true;
            }
        }
        return false;
    }
}
