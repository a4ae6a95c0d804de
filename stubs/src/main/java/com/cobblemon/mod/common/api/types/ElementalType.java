/* Stand-in for Cobblemon's ElementalType: a Pokémon type, named in lower case ("fire"). */
package com.cobblemon.mod.common.api.types;

public final class ElementalType {
    private final String name;

    ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getShowdownId() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
