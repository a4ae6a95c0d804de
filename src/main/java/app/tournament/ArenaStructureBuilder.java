package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Builds one arena from four structure quadrants (NW, NE, SW, SE) read from
 * data/cobblemon_battlehub/structures/. The mod ships no structure files, so each quadrant is
 * reported as missing and no block is placed.
 */
public final class ArenaStructureBuilder {

    private static final String[] QUADRANTS = { "arena_nw", "arena_ne", "arena_sw", "arena_se" };

    private ArenaStructureBuilder() {}

    public static void build(class_3218 world, class_2338 centre) {
        for (String quadrant : QUADRANTS) {
            // The quadrant id is passed as a logger argument, so it shows only where the
            // translated pattern holds a placeholder for it.
            CobblemonBattleHUB.LOGGER.warn(CommandLang.translate("arena.builder.log.load_failed"), "cobblemon_battlehub:" + quadrant);
        }
    }
}
