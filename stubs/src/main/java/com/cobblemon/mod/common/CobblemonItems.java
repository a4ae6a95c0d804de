/* Stand-in for Cobblemon's CobblemonItems: the Cobblemon items a run or test needs (the Pokémon
   model item behind PokemonItem, a handful of held items and the ability patch a shop product gives), put in the item registry under
   "cobblemon:<name>" the first time the class is used. Not Cobblemon's whole item list. */
package com.cobblemon.mod.common;

import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    public static final class_1792 POKEMON_MODEL = register("pokemon_model");

    /** The held items, by registry path. */
    public static final List<String> HELD_ITEMS = List.of("leftovers", "choice_scarf", "choice_band", "choice_specs",
            "life_orb", "focus_sash", "assault_vest", "rocky_helmet", "light_clay", "heavy_duty_boots", "eviolite",
            "black_sludge", "sitrus_berry", "lum_berry", "expert_belt", "weakness_policy", "quick_claw",
            "bright_powder", "kings_rock", "razor_fang");

    static {
        for (String path : HELD_ITEMS) {
            register(path);
        }
        register("ability_patch");
    }

    private CobblemonItems() {
    }

    private static class_1792 register(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", path), new class_1792());
    }

    /** Makes sure the items are registered. */
    public static void ensureRegistered() {
        // Loading the class registers everything above.
    }
}
