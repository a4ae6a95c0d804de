/* Stand-in for Cobblemon's Abilities registry. It holds the abilities of the stand-in species table
   plus a few more that ladders commonly ban, not Cobblemon's full list. Names are Showdown ids:
   lower case, letters and digits only. */
package com.cobblemon.mod.common.api.abilities;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Abilities {
    private static final Map<String, AbilityTemplate> ABILITIES = new ConcurrentHashMap<>();

    static {
        for (String name : new String[] { "moody", "shadowtag", "arenatrap", "speedboost", "drizzle", "drought",
                "sandstream", "snowwarning", "hugepower", "wonderguard" }) {
            register(name);
        }
    }

    private Abilities() {
    }

    /** Adds an ability to the registry (the species table registers its abilities this way). */
    public static AbilityTemplate register(String name) {
        String id = toId(name);
        return ABILITIES.computeIfAbsent(id, AbilityTemplate::new);
    }

    /** The ability with that name, with or without "cobblemon:" or spaces/underscores; null if unknown. */
    public static AbilityTemplate get(String name) {
        return name == null ? null : ABILITIES.get(toId(name));
    }

    private static String toId(String name) {
        String id = name.toLowerCase(Locale.ROOT);
        if (id.startsWith("cobblemon:")) {
            id = id.substring("cobblemon:".length());
        }
        return id.replaceAll("[^a-z0-9]", "");
    }
}
