/* Stand-in for Cobblemon's PokemonProperties: parses a property string such as
   "pikachu level=50 nature=timid ability=lightningrod shiny held_item=minecraft:stick moves=thunderbolt,protect"
   and applies it to a Pokémon or creates one. Tokens are separated by spaces; a bare token is a shiny
   key ("shiny", "s"), else the species (the first one naming a species in the stand-in table), else an
   aspect that may select a form ("alolan"). Keys: species, level/lvl/l, shiny/s (yes/true/no/false),
   nature, ability, form, held_item/helditem, moves (comma-separated, up to four), aspect. Unknown keys
   and unknown values are ignored, as Cobblemon ignores them. */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String originalString = "";
    private String species;
    private Integer level;
    private Boolean shiny;
    private String nature;
    private String ability;
    private String form;
    private String heldItem;
    private List<String> moves;
    private final Set<String> aspects = new LinkedHashSet<>();

    public static final class Companion {
        private Companion() {
        }

        public PokemonProperties parse(String string) {
            PokemonProperties properties = new PokemonProperties();
            properties.originalString = string;
            for (String token : string.trim().split("\\s+")) {
                if (token.isEmpty()) {
                    continue;
                }
                int eq = token.indexOf('=');
                String key = (eq < 0 ? token : token.substring(0, eq)).toLowerCase(Locale.ROOT);
                String value = eq < 0 ? null : token.substring(eq + 1);
                properties.read(key, value, token);
            }
            return properties;
        }
    }

    private void read(String key, String value, String token) {
        switch (key) {
            case "species" -> {
                if (value != null && PokemonSpecies.getByName(value) != null) {
                    species = value;
                }
            }
            case "level", "lvl", "l" -> {
                try {
                    level = value == null ? null : Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                }
            }
            case "shiny", "s" -> {
                if (value == null || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
                    shiny = true;
                } else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) {
                    shiny = false;
                }
            }
            case "nature" -> nature = value;
            case "ability" -> ability = value;
            case "form" -> form = value;
            case "held_item", "helditem" -> heldItem = value;
            case "moves" -> {
                if (value != null) {
                    moves = List.of(value.split(","));
                }
            }
            case "aspect" -> {
                if (value != null) {
                    aspects.add(value.toLowerCase(Locale.ROOT));
                }
            }
            // Any other key=value token, such as gender=female, is dropped here, though
            // Cobblemon's parser reads a gender key.
            default -> {
                if (value == null) {
                    if (species == null && PokemonSpecies.getByName(token) != null) {
                        species = token;
                    } else {
                        aspects.add(token.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
    }

    public String getSpecies() {
        return species;
    }

    /** Applies every property that was given and resolves to something known; returns the Pokémon. */
    public Pokemon apply(Pokemon pokemon) {
        Species resolved = species == null ? null : PokemonSpecies.getByName(species);
        if (resolved != null) {
            pokemon.setSpecies(resolved);
        }
        FormData selected = null;
        for (FormData candidate : pokemon.getSpecies().getForms()) {
            if (form != null && candidate.getName().equalsIgnoreCase(form)) {
                selected = candidate;
            }
            for (String aspect : candidate.getAspects()) {
                if (aspects.contains(aspect) && selected == null) {
                    selected = candidate;
                }
            }
        }
        if (selected != null) {
            pokemon.setForm(selected);
        }
        if (level != null) {
            pokemon.setLevel(level);
        }
        if (shiny != null) {
            pokemon.setShiny(shiny);
        }
        Nature resolvedNature = Natures.getNature(nature);
        if (resolvedNature != null) {
            pokemon.setNature(resolvedNature);
        }
        AbilityTemplate template = Abilities.get(ability);
        if (template != null) {
            pokemon.updateAbility(template.create(true));
        }
        if (heldItem != null) {
            try {
                CobblemonItems.ensureRegistered();
                class_2960 id = class_2960.method_60654(heldItem.toLowerCase(Locale.ROOT));
                class_1792 item = class_7923.field_41178.method_10223(id);
                // An id the item registry does not know resolves to something else (air); it is ignored.
                if (item != null && id.equals(class_7923.field_41178.method_10221(item))) {
                    pokemon.swapHeldItem(new class_1799(item));
                }
            } catch (RuntimeException invalidId) {
                // Not a valid identifier: ignored like any other unknown value.
            }
        }
        if (moves != null) {
            List<MoveTemplate> templates = new ArrayList<>();
            for (String name : moves) {
                MoveTemplate move = Moves.getByName(name);
                if (move != null && !templates.contains(move) && templates.size() < MoveSet.MOVE_COUNT) {
                    templates.add(move);
                }
            }
            if (!templates.isEmpty()) {
                pokemon.getMoveSet().clear();
                templates.forEach(move -> pokemon.getMoveSet().add(move.create()));
            }
        }
        return pokemon;
    }

    /** A new Pokémon with these properties, given its level-up moves if none were set, at full health. */
    public Pokemon create() {
        Pokemon pokemon = new Pokemon();
        apply(pokemon);
        pokemon.initialize();
        return pokemon;
    }

    @Override
    public String toString() {
        return originalString;
    }
}
