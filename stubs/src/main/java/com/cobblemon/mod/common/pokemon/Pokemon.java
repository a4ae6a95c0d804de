/* Stand-in for Cobblemon's Pokemon: one Pokémon's data (species and form, level, nature, ability,
   shininess, held item, moves, IVs, current health; nothing gives it a nickname). Stats follow the
   main-series formulas from the species' base stats, the level, the IVs (random 0..31 as Cobblemon
   rolls them, EVs 0) and the nature. A new Pokemon() has a random species from the stand-in table, as
   in Cobblemon. */
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.class_1799;
import net.minecraft.class_5250;

public class Pokemon {
    public static final int MAX_LEVEL = 100;

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private int level = 1;
    private Nature nature = Natures.getRandomNature();
    private Ability ability;
    private boolean shiny;
    private class_1799 heldItem = class_1799.field_8037;
    private final MoveSet moveSet = new MoveSet();
    private final Map<Stats, Integer> ivs = new EnumMap<>(Stats.class);
    private int currentHealth;

    public Pokemon() {
        for (Stats stat : Stats.values()) {
            ivs.put(stat, ThreadLocalRandom.current().nextInt(32));
        }
        setSpecies(PokemonSpecies.random());
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Changes the species: standard form, an ability of the new species unless one was forced, full health. */
    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        if (ability == null || !ability.getForced()) {
            ability = pickAbility(species);
        }
        heal();
    }

    private static Ability pickAbility(Species species) {
        List<AbilityTemplate> abilities = species.getAbilities();
        if (abilities.isEmpty()) {
            return species.getHiddenAbility().create(false);
        }
        return abilities.get(ThreadLocalRandom.current().nextInt(abilities.size())).create(false);
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    public ElementalType getPrimaryType() {
        return form.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return form.getSecondaryType();
    }

    /** The form's aspects, plus "shiny" for a shiny Pokémon. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>(form.getAspects());
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level (1..100) and keeps the share of health the Pokémon had. */
    public void setLevel(int level) {
        double ratio = getMaxHealth() > 0 ? (double) currentHealth / getMaxHealth() : 1.0;
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        currentHealth = (int) Math.ceil(ratio * getMaxHealth());
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public Ability getAbility() {
        return ability;
    }

    public void updateAbility(Ability ability) {
        this.ability = ability;
    }

    /** The held item; the empty stack when the Pokémon holds nothing. */
    public class_1799 heldItem() {
        return heldItem;
    }

    /** Gives the Pokémon an item (the empty stack for none) and returns the one it held before. */
    public class_1799 swapHeldItem(class_1799 stack) {
        class_1799 previous = heldItem;
        heldItem = stack == null ? class_1799.field_8037 : stack;
        return previous;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    /** The stat at the current level: HP = (2B+IV)L/100 + L + 10, others = ((2B+IV)L/100 + 5) x nature. */
    public int getStat(Stat stat) {
        Stats key = (Stats) stat;
        int base = species.getBaseStats().get(key);
        int core = (2 * base + ivs.get(key)) * level / 100;
        if (key == Stats.HP) {
            return core + level + 10;
        }
        return (int) Math.floor((core + 5) * nature.modifier(key));
    }

    public int getMaxHealth() {
        return getStat(Stats.HP);
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.max(0, Math.min(currentHealth, getMaxHealth()));
    }

    public void heal() {
        currentHealth = getMaxHealth();
        for (Move move : moveSet.getMoves()) {
            move.setCurrentPp(move.getMaxPp());
        }
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    /** Null: nothing in the stand-in gives a Pokémon a nickname. */
    public class_5250 getNickname() {
        return null;
    }

    /** Gives a Pokémon without moves the last four level-up moves it knows at its level, then heals it. */
    public void initialize() {
        if (moveSet.getMoves().isEmpty()) {
            List<MoveTemplate> learnt = species.getLevelUpMovesUpTo(level);
            for (MoveTemplate move : learnt.subList(Math.max(0, learnt.size() - MoveSet.MOVE_COUNT), learnt.size())) {
                moveSet.add(move.create());
            }
        }
        heal();
    }

    /** A copy with the same UUID and data (moves copied with their PP), for battles that must not touch the party. */
    public Pokemon copy() {
        Pokemon copy = new Pokemon();
        copy.uuid = uuid;
        copy.species = species;
        copy.form = form;
        copy.level = level;
        copy.nature = nature;
        copy.ability = ability;
        copy.shiny = shiny;
        copy.heldItem = heldItem.method_7972();
        copy.ivs.putAll(ivs);
        for (Move move : moveSet.getMoves()) {
            copy.moveSet.add(new Move(move.getTemplate(), move.getCurrentPp()));
        }
        copy.currentHealth = currentHealth;
        return copy;
    }

    @Override
    public String toString() {
        return species.getName() + " (level " + level + ")";
    }
}
