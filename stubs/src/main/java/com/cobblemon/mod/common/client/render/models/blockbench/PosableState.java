/* Stand-in for Cobblemon's PosableState: the animation state of a drawn model; only its aspects are
   kept. */
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.HashSet;
import java.util.Set;

public abstract class PosableState {
    private Set<String> currentAspects = new HashSet<>();

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = aspects;
    }
}
