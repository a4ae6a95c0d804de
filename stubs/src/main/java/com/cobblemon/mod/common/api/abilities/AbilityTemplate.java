/* Stand-in for Cobblemon's AbilityTemplate: an ability by its Showdown id ("lightningrod"). */
package com.cobblemon.mod.common.api.abilities;

public final class AbilityTemplate {
    private final String name;

    AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The translation key, e.g. "cobblemon.ability.lightningrod". */
    public String getDisplayName() {
        return "cobblemon.ability." + name;
    }

    public Ability create(boolean forced) {
        return new Ability(this, forced);
    }
}
