/* Stand-in for Cobblemon's Ability: a Pokémon's ability, made from a template; "forced" marks one set
   explicitly (PokemonProperties ability=...) rather than picked from the species. */
package com.cobblemon.mod.common.api.abilities;

public final class Ability {
    private final AbilityTemplate template;
    private final boolean forced;

    public Ability(AbilityTemplate template, boolean forced) {
        this.template = template;
        this.forced = forced;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    /** The translation key (a String, as in Cobblemon), e.g. "cobblemon.ability.static". */
    public String getDisplayName() {
        return template.getDisplayName();
    }

    public boolean getForced() {
        return forced;
    }
}
