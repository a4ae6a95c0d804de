/* Stand-in for Cobblemon's ElementalTypes registry: the eighteen types, looked up by name. */
package com.cobblemon.mod.common.api.types;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    private static final Map<String, ElementalType> TYPES = new LinkedHashMap<>();

    static {
        for (String name : new String[] { "normal", "fire", "water", "grass", "electric", "ice", "fighting",
                "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy" }) {
            TYPES.put(name, new ElementalType(name));
        }
    }

    private ElementalTypes() {
    }

    /** The type of that name (any case), or null. */
    public static ElementalType get(String name) {
        return name == null ? null : TYPES.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<ElementalType> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }
}
