package cobblemon.battlehub.config;

import app.tournament.CommandLang;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The arena dimension and arena centres from arenas.json. Every loadOrCreate reads the file again;
 * a missing file is written with 10 default arenas, an unreadable one is replaced in memory by the
 * defaults.
 */
public class ArenasConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/arenas.json");

    /**
     * Gson builds through the no-argument constructor, so these defaults stay when the JSON omits
     * the field.
     */
    private String dimension = "minecraft:overworld";
    private List<ArenaPosition> arenas = new ArrayList<>();

    public static ArenasConfig loadOrCreate() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                ArenasConfig loaded = GSON.fromJson(reader, ArenasConfig.class);
                // Gson returns null for an empty file. That case falls through to the defaults
                // below.
                if (loaded != null) return loaded;
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.config.log.load_fail"), e);
            }
            // The bad file is left as it is, so its contents are not overwritten. The defaults are
            // used only in memory, and again on every load.
            return createDefault();
        }

        ArenasConfig config = createDefault();
        // Creates the cobblemon_battlehub folder on first run.
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(config, writer);
            CobblemonBattleHUB.LOGGER.info(CommandLang.translate("arena.config.log.created"));
        } catch (Exception e) {
            // If the write fails, the defaults are still returned and the next load tries to
            // create the file again.
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("arena.config.log.save_fail"), e);
        }
        return config;
    }

    /**
     * Ten arenas, ids 0 to 9, 1000 blocks apart on X from 100000. Users add 10 to X, which puts
     * the centres on ArenaProtection's grid.
     */
    private static ArenasConfig createDefault() {
        ArenasConfig config = new ArenasConfig();
        for (int i = 0; i < 10; i++) {
            ArenaPosition pos = new ArenaPosition();
            pos.id = i;
            // For example, id 3 is centred at x 103000, y 100, z 100000.
            pos.center_x = 100000 + 1000 * i;
            pos.center_y = 100;
            pos.center_z = 100000;
            config.arenas.add(pos);
        }
        return config;
    }

    public String getDimension() { return dimension; }
    public List<ArenaPosition> getArenas() { return arenas; }

    public static class ArenaPosition {
        public int id;
        public int center_x;
        public int center_y;
        public int center_z;
    }
}
