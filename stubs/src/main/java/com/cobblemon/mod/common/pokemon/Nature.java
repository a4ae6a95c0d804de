/* Stand-in for Cobblemon's Nature: a name, its translation key as display name, and the stat it
   raises and lowers by 10% (both null for the five neutral natures). */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import net.minecraft.class_2960;

public final class Nature {
    private final String name;
    private final Stat increasedStat;
    private final Stat decreasedStat;

    public Nature(String name, Stat increasedStat, Stat decreasedStat) {
        this.name = name;
        this.increasedStat = increasedStat;
        this.decreasedStat = decreasedStat;
    }

    public class_2960 getName() {
        return class_2960.method_60655("cobblemon", name);
    }

    /** The translation key, e.g. "cobblemon.nature.adamant". */
    public String getDisplayName() {
        return "cobblemon.nature." + name;
    }

    public Stat getIncreasedStat() {
        return increasedStat;
    }

    public Stat getDecreasedStat() {
        return decreasedStat;
    }

    /** 1.1 for the raised stat, 0.9 for the lowered one, otherwise 1. */
    public double modifier(Stat stat) {
        if (increasedStat == null || increasedStat == decreasedStat) {
            return 1.0;
        }
        return stat == increasedStat ? 1.1 : stat == decreasedStat ? 0.9 : 1.0;
    }
}
