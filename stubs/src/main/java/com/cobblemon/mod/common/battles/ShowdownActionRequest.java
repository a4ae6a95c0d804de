/* Stand-in for Cobblemon's ShowdownActionRequest: what an actor must answer this turn. getActive()
   lists the moves offered per active slot (null when a switch is forced), getForceSwitch() flags, per
   slot, a fainted Pokémon that must be replaced. The mod reads both by reflection and checks the
   class's simple name. */
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownActionRequest {
    private final List<ShowdownMoveset> active;
    private final List<Boolean> forceSwitch;
    private final boolean wait;

    public ShowdownActionRequest(List<ShowdownMoveset> active, List<Boolean> forceSwitch, boolean wait) {
        this.active = active;
        this.forceSwitch = forceSwitch;
        this.wait = wait;
    }

    public List<ShowdownMoveset> getActive() {
        return active;
    }

    public List<Boolean> getForceSwitch() {
        return forceSwitch;
    }

    public boolean getWait() {
        return wait;
    }
}
