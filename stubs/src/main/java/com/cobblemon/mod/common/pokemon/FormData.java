/* Stand-in for Cobblemon's FormData: a species form ("Normal" for the standard one), the aspects that
   select it (e.g. "alolan"), its labels, and its own types where they differ from the species. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.List;
import java.util.Set;

public final class FormData {
    private final String name;
    private final List<String> aspects;
    private final Set<String> labels;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private Species species;

    public FormData(String name, List<String> aspects, Set<String> labels, ElementalType primaryType, ElementalType secondaryType) {
        this.name = name;
        this.aspects = List.copyOf(aspects);
        this.labels = Set.copyOf(labels);
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    void setSpecies(Species species) {
        this.species = species;
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public Species getSpecies() {
        return species;
    }

    public ElementalType getPrimaryType() {
        return primaryType != null ? primaryType : species.getPrimaryType();
    }

    /** Nullable, like the species'. */
    public ElementalType getSecondaryType() {
        return primaryType != null ? secondaryType : species.getSecondaryType();
    }
}
