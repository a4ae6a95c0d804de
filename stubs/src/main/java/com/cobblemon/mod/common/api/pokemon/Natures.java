/* Stand-in for Cobblemon's Natures registry: the 25 natures, by name ("adamant" or
   "cobblemon:adamant"), and a random one for new Pokémon. */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class Natures {
    private static final Map<String, Nature> NATURES = new LinkedHashMap<>();

    static {
        Stats[] order = { Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE };
        // Row = raised stat, column = lowered stat; the diagonal holds the neutral natures.
        String[][] names = {
                { "hardy", "lonely", "brave", "adamant", "naughty" },
                { "bold", "docile", "relaxed", "impish", "lax" },
                { "timid", "hasty", "serious", "jolly", "naive" },
                { "modest", "mild", "quiet", "bashful", "rash" },
                { "calm", "gentle", "sassy", "careful", "quirky" } };
        for (int up = 0; up < 5; up++) {
            for (int down = 0; down < 5; down++) {
                String name = names[up][down];
                NATURES.put(name, up == down ? new Nature(name, null, null) : new Nature(name, order[up], order[down]));
            }
        }
    }

    private Natures() {
    }

    /** The nature of that name, with or without the "cobblemon:" namespace; null if unknown. */
    public static Nature getNature(String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.ROOT);
        if (key.startsWith("cobblemon:")) {
            key = key.substring("cobblemon:".length());
        }
        return NATURES.get(key);
    }

    public static Nature getRandomNature() {
        List<Nature> all = new ArrayList<>(NATURES.values());
        return all.get(ThreadLocalRandom.current().nextInt(all.size()));
    }
}
