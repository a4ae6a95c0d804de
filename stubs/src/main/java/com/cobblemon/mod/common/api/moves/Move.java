/* Stand-in for Cobblemon's Move: a move known by a Pokémon, with its current PP. */
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_5250;

public final class Move {
    private final MoveTemplate template;
    private int currentPp;

    public Move(MoveTemplate template, int currentPp) {
        this.template = template;
        this.currentPp = currentPp;
    }

    public MoveTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    public class_5250 getDisplayName() {
        return template.getDisplayName();
    }

    public int getCurrentPp() {
        return currentPp;
    }

    public void setCurrentPp(int currentPp) {
        this.currentPp = Math.max(0, Math.min(currentPp, getMaxPp()));
    }

    /**
     * Max PP is the template's base PP alone in this stub, while Cobblemon also adds the move's
     * raised PP stages from PP Ups.
     */
    public int getMaxPp() {
        return template.getPp();
    }
}
