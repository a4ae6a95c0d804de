/*
 * Decides per world whether arenas must be built, by comparing the version stored for that world
 * in a shared JSON file against LAYOUT_VERSION. Each instance holds only the world's key.
 * needsGeneration and markGenerated both reread the whole file on every call, and markGenerated
 * writes it back with this world's entry set and the other worlds' entries as read.
 */
package cobblemon.battlehub.arena;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3218;

/**
 * Per-world record of the arena layout version that was last built, kept in
 * arena_generation.json as a map from world id to layout version. A world whose version differs
 * from LAYOUT_VERSION needs its arenas built again.
 */
public class ArenaGenerationSavedData {
    public static final int LAYOUT_VERSION = 1;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/arena_generation.json");

    private final String worldId;

    private ArenaGenerationSavedData(String worldId) {
        this.worldId = worldId;
    }

    public static ArenaGenerationSavedData get(class_3218 world) {
        // The key is the world's identifier turned into a string, and it is the key used in the
        // file's map.
        return new ArenaGenerationSavedData(world.method_27983().method_29177().toString());
    }

    public boolean needsGeneration() {
        Integer version = read().get(worldId);
        // The null check must come first, because comparing a null Integer with an int unboxes it
        // and throws.
        return version == null || version != LAYOUT_VERSION;
    }

    public void markGenerated() {
        // Reads before writing so that other worlds' entries survive; if the read failed, only
        // this world's entry is written back.
        Map<String, Integer> versions = read();
        versions.put(worldId, LAYOUT_VERSION);
        // Creates the cobblemon_battlehub folder under the config directory on the first save.
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(versions, writer);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to save arena_generation.json", e);
        }
    }

    private static Map<String, Integer> read() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                Map<String, Integer> versions = GSON.fromJson(reader, type);
                if (versions != null) return versions;
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error("Failed to read arena_generation.json", e);
            }
        }
        // A missing file, a file that fails to read and a file holding JSON null all count as no
        // world generated yet.
        return new LinkedHashMap<>();
    }
}
