package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

/**
 * Registers a Cobblemon spawn handler and Fabric block-break and block-use handlers. All three
 * consult isInArenaZone, which takes only the arena count from ArenaManager and recomputes each
 * center from fixed constants. Arena i is assumed to sit at base X + i × spacing + 10 and base Z,
 * so protection follows the real arenas only when the config places them on that grid. Before
 * ArenaManager has loaded any arenas the count is zero and nothing is protected.
 */
public class ArenaProtection {

    private static final int CHECK_INTERVAL_TICKS     = 60;
    
    /**
     * 3600 is 60 squared, a horizontal radius of 60 blocks.
     */
    private static final double ARENA_RADIUS_SQUARED = 3600.0; 
    
    private static final int ARENA_BASE_X             = 100000;
    private static final int ARENA_BASE_Z             = 100000;
    private static final int ARENA_SPACING            = 1000;
    private static final int ARENA_X_OFFSET           = 10;

    /**
     * Registers the spawn blocker.
     */
    public static void registerSpawnProtection() {
        // Runs at the highest priority and cancels matching spawns. The lambda returns
        // Unit.INSTANCE to satisfy the Kotlin function type.
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.HIGHEST, (SpawnEvent event) -> {
            class_2338 pos = event.getEntity().method_24515();

            if (isInArenaZone(pos)) {
                event.cancel();
                CobblemonBattleHUB.LOGGER.debug(CommandLang.translate("arena.protection.log.spawn_blocked"), pos);
            }

            return Unit.INSTANCE;
        });
        CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.protection.log.spawn_registered"));
    }

    // Horizontal circular zone check around each arena center
    private static boolean isInArenaZone(class_2338 pos) {
        // The loop runs zero times while the list is empty, so every position is outside.
        int arenaCount = ArenaManager.getInstance().getArenaCount();

        for (int i = 0; i < arenaCount; i++) {
            double arenaCenterX = ARENA_BASE_X + (i * ARENA_SPACING) + ARENA_X_OFFSET;
            // Y is ignored, so the zone is a vertical cylinder.
            double arenaCenterZ = ARENA_BASE_Z;

            // For arena 2 the center is X 102010 (100000 + 2000 + 10), Z 100000. Position (102050,
            // y, 100030) gives 40² + 30² = 2500, which is within 3600, so it is inside.
            double distSq = Math.pow(pos.method_10263() - arenaCenterX, 2)
                          + Math.pow(pos.method_10260() - arenaCenterZ, 2);

            // Uses the pre-calculated squared radius
            if (distSq <= ARENA_RADIUS_SQUARED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Register Fabric block protections (breaking and placing)
     */
    public static void registerBlockProtection() {

        // Deny block breaking in arena zones (operators are allowed)
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (isInArenaZone(pos)) {
                if (player.method_5687(2)) return true; // Ignores operators
                
                player.method_7353(
                    class_2561.method_43470(CommandLang.formatLegacy("arena.protection.chat.break_denied")),
                    true
                );
                // Returning false stops the break, while true (operators, or outside any zone)
                // lets it proceed.
                return false; 
            }
            return true; 
        });

        // Block placing blocks 
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The zone test uses the clicked block's position, not the adjacent spot where a block
            // would be placed.
            class_2338 targetPos = hitResult.method_17777();
            
            if (isInArenaZone(targetPos)) {
                // Operators get the same result as the fall-through at the end, so other handling
                // continues.
                if (player.method_5687(2)) return class_1269.field_5811;
                
                net.minecraft.class_1799 heldItem = player.method_5998(hand);
                
                // Blocks the action if they have an item in the hand used and that item is a block
                if (!heldItem.method_7960() && heldItem.method_7909() instanceof net.minecraft.class_1747) {
                    player.method_7353(
                        class_2561.method_43470(CommandLang.formatLegacy("arena.protection.chat.place_denied")),
                        true
                    );
                    return class_1269.field_5814; 
                }
            }
            
            return class_1269.field_5811; 
        });

        CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.protection.log.block_registered"));
    }
}
