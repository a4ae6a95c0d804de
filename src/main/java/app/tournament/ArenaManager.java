/*
 * A single shared instance keeps the list of arenas built from the arenas config and tracks which
 * are claimed. init runs once, and reload clears the flag and the list before running it again.
 * When the saved data for the dimension reports an outdated layout, init rebuilds each structure
 * and then marks the data as generated. Claims go to the first free arena in config order, and
 * releases look an arena up by id or by session. removeRoguePlayers sweeps players near any arena
 * center and sends those who are not exempt back to their return point.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.arena.ArenaGenerationSavedData;
import cobblemon.battlehub.config.ArenasConfig;
import cobblemon.battlehub.config.DisconnectManager;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public class ArenaManager {

    private static final ArenaManager INSTANCE = new ArenaManager();
    private final List<Arena> arenas = new ArrayList<>();
    /**
     * Guards init. A second call only logs a warning and returns, so reload must reset this flag
     * first.
     */
    private boolean initialized = false;

    private ArenaManager() {}

    public static ArenaManager getInstance() {
        return INSTANCE;
    }

    public void init(class_5321<class_1937> dimension, MinecraftServer server) {
        if (initialized) {
            CobblemonBattleHUB.LOGGER.warn(CommandLang.translate("arena.log.already_initialized"));
            return;
        }

        ArenasConfig config = ArenasConfig.loadOrCreate();
        class_3218 overworld = server.method_3847(dimension);
        
        // If the world for the dimension is not loaded, savedData stays null and needsRegen is
        // false. The arenas are still registered from the config, but no structures are built, and
        // the manager still counts as initialized.
        ArenaGenerationSavedData savedData = overworld != null
            ? ArenaGenerationSavedData.get(overworld)
            : null;
            
        boolean needsRegen = savedData != null && savedData.needsGeneration();

        if (overworld == null) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.log.init_failed_dimension"), dimension.method_29177());
        } else if (needsRegen) {
            CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.log.layout_outdated"));
        }

        for (ArenasConfig.ArenaPosition pos : config.getArenas()) {
            // Structure center (X/Z mapped)
            class_2338 center = new class_2338(pos.center_x + 10, pos.center_y, pos.center_z);

            // Zone mapping around structure
            class_2338 corner1 = new class_2338(center.method_10263() - 12, center.method_10264() + 6, center.method_10260() - 1);
            // Both corners share the same Y (center + 6) and Z (center - 1) and differ only in X
            // by ±12. Arena.getCenter therefore returns (center X, center Y + 6, center Z - 1),
            // for example (100010, 70, 99999).
            class_2338 corner2 = new class_2338(center.method_10263() + 12, center.method_10264() + 6, center.method_10260() - 1);

            // The config id becomes the arena index. With duplicate ids, releaseArena frees only
            // the first match.
            Arena arena = new Arena(pos.id, corner1, corner2, dimension);
            arenas.add(arena);

            if (needsRegen && overworld != null) {
                ArenaStructureBuilder.build(overworld, center);
                CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.log.structure_built"), pos.id, center);
            }
        }

        if (needsRegen && savedData != null) {
            // Marked once, after the loop, so the data is flagged only after every configured
            // structure has been built in this pass.
            savedData.markGenerated();
        }

        initialized = true;
        CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.log.init_success"), arenas.size());
    }

    /**
     * Takes the first unclaimed arena in list order and claims it. It returns an empty Optional
     * when every arena is claimed or the list is empty.
     */
    public Optional<Arena> claimArena(UUID battleSessionUUID) {
        return arenas.stream()
            .filter(arena -> !arena.isClaimed())
            .findFirst()
            .map(arena -> {
                arena.claim(battleSessionUUID);
                CobblemonBattleHUB.LOGGER.debug(CommandLang.translate("arena.log.arena_claimed"), arena.getIndex(), battleSessionUUID);
                return arena;
            });
    }

    public void releaseArena(int arenaIndex) {
        arenas.stream()
            .filter(arena -> arena.getIndex() == arenaIndex)
            .findFirst()
            .ifPresent(arena -> {
                arena.release();
                CobblemonBattleHUB.LOGGER.debug(CommandLang.translate("arena.log.arena_released"), arenaIndex);
            });
    }

    public void releaseArenaBySession(UUID battleSessionUUID) {
        arenas.stream()
            .filter(arena -> arena.isClaimed() && battleSessionUUID.equals(arena.getSessionId()))
            .findFirst()
            .ifPresent(arena -> {
                arena.release();
                CobblemonBattleHUB.LOGGER.debug(CommandLang.translate("arena.log.arena_released_session"), arena.getIndex(), battleSessionUUID);
            });
    }

    public int getFreeArenaCount() {
        return (int) arenas.stream().filter(arena -> !arena.isClaimed()).count();
    }

    public int getArenaCount() {
        return arenas.size();
    }

    /**
     * Every rebuilt arena starts unclaimed, so claims held before a reload are not carried over.
     */
    public void reload(class_5321<class_1937> dimension, MinecraftServer server) {
        initialized = false;
        arenas.clear();
        this.init(dimension, server);
        CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.log.reload_success"));
    }

    public void removeRoguePlayers(MinecraftServer server) {
        if (arenas.isEmpty()) return;

        // Uses the first arena's dimension for the whole sweep. init gives every arena the same
        // dimension key.
        class_3218 world = server.method_3847(arenas.get(0).getDimension());
        if (world == null) return;

        for (class_3222 player : world.method_18456()) {
            // Players passing method_5687(2) or method_7337 are exempt, as are players in a system
            // battle or a Cobblemon battle (checked next).
            if (player.method_5687(2) || player.method_7337()) continue;

            boolean inSystemBattle = BattleManager.getInstance().isPlayerInBattle(player);
            boolean inCobblemonBattle = BattleRegistry.getBattleByParticipatingPlayer(player) != null;
            if (inSystemBattle || inCobblemonBattle) continue;

            for (Arena arena : arenas) {
                double distSq = player.method_24515().method_10262(arena.getCenter());
                // 10000 is 100 squared, so this matches within 100 blocks of the arena center. The
                // break handles each player at most once, even when several arenas are in range.
                if (distSq <= 10000) {
                    CobblemonBattleHUB.LOGGER.info("[Battle HUB - Arena Sensor] Removed rogue player {} from arena {}. Forcing Fallback.", player.method_5477().getString(), arena.getIndex());
                    player.method_7353(BattleLang.toText(player.method_5682(), "arena.sensor.removed"), false);
                    player.method_7336(class_1934.field_9215);
                    DisconnectManager.markPendingRestore(player);
                    DisconnectManager.restoreReturnPoint(player, server);
                    break;
                }
            }
        }
    }
}
