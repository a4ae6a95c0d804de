/* Stand-in for Cobblemon's Stat interface; String.valueOf(stat) gives its name (e.g. SPECIAL_ATTACK). */
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}
