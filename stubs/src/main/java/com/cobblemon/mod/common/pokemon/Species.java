/* Stand-in for Cobblemon's Species: one entry of the stand-in species table (PokemonSpecies) with its
   identifier ("cobblemon:pikachu"), English name, types, base stats, abilities, labels, forms and
   level-up moves. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class Species {
    /** A move learnt by levelling up. */
    public record LevelUpMove(int level, MoveTemplate move) {
    }

    private final String id;
    private final String name;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final List<AbilityTemplate> abilities;
    private final AbilityTemplate hiddenAbility;
    private final Set<String> labels;
    private final List<FormData> forms;
    private final List<LevelUpMove> levelUpMoves;

    public Species(String id, String name, ElementalType primaryType, ElementalType secondaryType,
            Map<Stat, Integer> baseStats, List<AbilityTemplate> abilities, AbilityTemplate hiddenAbility, Set<String> labels,
            List<FormData> forms, List<LevelUpMove> levelUpMoves) {
        this.id = id;
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = Map.copyOf(baseStats);
        this.abilities = List.copyOf(abilities);
        this.hiddenAbility = hiddenAbility;
        this.labels = Set.copyOf(labels);
        this.forms = List.copyOf(forms);
        this.levelUpMoves = List.copyOf(levelUpMoves);
        for (FormData form : this.forms) {
            form.setSpecies(this);
        }
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", id);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the English name as literal text. Cobblemon returns a translatable text keyed by the
     * species.
     */
    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** Null for a single-typed species. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public Map<Stat, Integer> getBaseStats() {
        return baseStats;
    }

    /** The regular (non-hidden) abilities. */
    public List<AbilityTemplate> getAbilities() {
        return abilities;
    }

    /** Null when the species has no hidden ability. */
    public AbilityTemplate getHiddenAbility() {
        return hiddenAbility;
    }

    public Set<String> getLabels() {
        return labels;
    }

    /** The forms; the first is the standard one. */
    public List<FormData> getForms() {
        return forms;
    }

    public FormData getStandardForm() {
        return forms.get(0);
    }

    /** The level-up moves learnt at or below the level, in learning order. */
    public List<MoveTemplate> getLevelUpMovesUpTo(int level) {
        List<MoveTemplate> moves = new ArrayList<>();
        for (LevelUpMove move : levelUpMoves) {
            if (move.level() <= level && !moves.contains(move.move())) {
                moves.add(move.move());
            }
        }
        return moves;
    }

    @Override
    public String toString() {
        return name;
    }
}
