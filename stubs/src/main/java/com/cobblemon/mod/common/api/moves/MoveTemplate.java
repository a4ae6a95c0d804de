/* Stand-in for Cobblemon's MoveTemplate: a move by its Showdown id, with its English name and base
   PP. */
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class MoveTemplate {
    private final String name;
    private final String englishName;
    private final int pp;

    MoveTemplate(String name, String englishName, int pp) {
        this.name = name;
        this.englishName = englishName;
        this.pp = pp;
    }

    public String getName() {
        return name;
    }

    /** The English name as text (the stand-in has no language files). */
    public class_5250 getDisplayName() {
        // Cobblemon's own returns translatable text instead.
        return class_2561.method_43470(englishName);
    }

    public int getPp() {
        return pp;
    }

    public Move create() {
        return new Move(this, pp);
    }
}
