/*
 * Keeps an in-memory map of Ladder definitions read from JSON in the config folder
 * cobblemon_battlehub/ladders and its custom_ladders subfolder, seeding default files when either
 * folder holds none. Lookup by id reads the map directly. The ranked and casual lists also filter
 * by the active ids in ServerConfig, so a ladder appears there only if it is both loaded and
 * listed. A separate templates folder holds saved ladder JSON that becomes live only after
 * loadTemplate copies it into custom_ladders and reloads. The static map is rebuilt from scratch
 * by each loadLadders call.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class LadderRegistry {

    /**
     * One pretty-printing Gson instance is used both to read ladder files and to write them.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by ladder.id; a HashMap, so iteration order is undefined, which the default-ladder
     * fallbacks below depend on.
     */
    private static final Map<String, Ladder> ladders = new HashMap<>();

    public static void loadLadders() {
        // Clearing first makes ladders whose files were removed disappear on reload.
        ladders.clear();
        File baseDir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders");

        if (!baseDir.exists()) baseDir.mkdirs();

        File customDir = new File(baseDir, "custom_ladders");
        if (!customDir.exists()) customDir.mkdirs();

        File[] baseFiles = baseDir.listFiles((dir, name) -> name.endsWith(".json"));
        // Defaults are written only when the base folder has no .json file at all; deleting a
        // single default file does not bring it back.
        if (baseFiles == null || baseFiles.length == 0) {
            createDefaultLadders(baseDir);
        }

        File[] customFiles = customDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (customFiles == null || customFiles.length == 0) {
            // The example is written only when custom_ladders holds no .json file.
            writeExampleLadder(new File(customDir, "example_custom_ladder.json"));
        }

        // Base files load first and custom ones second, so a custom ladder sharing an id with a
        // base one replaces it.
        loadLaddersFrom(baseDir);
        loadLaddersFrom(customDir);

        CobblemonBattleHUB.LOGGER.info("[BattleHUB] Successfully loaded " + ladders.size() + " JSON Ladders.");
    }

    private static void loadLaddersFrom(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        // listFiles returns null when the folder can't be listed, and then nothing is loaded from
        // it.
        if (files == null) return;

        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                Ladder ladder = gson.fromJson(reader, Ladder.class);
                // A file that parses to null or has no id is skipped without a log entry; a parse
                // error is logged and the loop goes on to the next file.
                if (ladder != null && ladder.id != null) {
                    ladders.put(ladder.id, ladder);
                }
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error("Failed to load custom ladder: " + file.getName(), e);
            }
        }
    }

    public static Ladder getLadder(String id) {
        // Returns null for an id that was not loaded.
        return ladders.get(id);
    }

    public static List<Ladder> getRankedLadders() {
        List<Ladder> rankedLadders = new ArrayList<>();
        List<String> activeRanked = ServerConfig.getInstance().getActiveRankedLadders();

        // Output follows the configured order; unknown ids and ladders whose ranked flag does not
        // match are dropped, so listing "singles_50_casual" as ranked yields nothing because that
        // ladder's ranked is false.
        for (String id : activeRanked) {
            Ladder l = ladders.get(id);
            if (l != null && l.isRanked()) {
                rankedLadders.add(l);
            }
        }
        return rankedLadders;
    }

    public static List<Ladder> getCasualLadders() {
        List<Ladder> casualLadders = new ArrayList<>();
        List<String> activeCasual = ServerConfig.getInstance().getActiveCasualLadders();

        for (String id : activeCasual) {
            Ladder l = ladders.get(id);
            if (l != null && !l.isRanked()) {
                casualLadders.add(l);
            }
        }
        return casualLadders;
    }

    // Busca diretamente da lista configurada.
    public static Ladder getDefaultCasualLadder() {
        List<Ladder> cList = getCasualLadders();
        // Uses the first configured casual ladder when one exists.
        if (!cList.isEmpty()) return cList.get(0);
        // Se a lista de casuais estiver vazia, pega o primeiro formato carregado na memória
        return ladders.isEmpty() ? new Ladder() : ladders.values().iterator().next();
    }

    public static Ladder getDefaultRankedLadder() {
        List<Ladder> rList = getRankedLadders();
        if (!rList.isEmpty()) return rList.get(0);
        // Same fallback as the casual case, so this may return a casual ladder.
        return ladders.isEmpty() ? new Ladder() : ladders.values().iterator().next();
    }

    /**
     * Saved ladder templates live beside the ladder files, in ladders/templates; loadLadders never
     * reads this folder, so a template is live only once loaded.
     */
    private static File templatesDir() {
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders/templates");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Different names can share a file: "a b" and "a!b" both become a_b.json.
     */
    private static File templateFile(String name) {
        // The name becomes a file name, so only letters, digits, '_' and '-' are kept.
        return new File(templatesDir(), name.trim().replaceAll("[^A-Za-z0-9_\\-]", "_") + ".json");
    }

    /**
     * Template names (file names without .json), sorted.
     */
    public static List<String> getTemplateNames() {
        List<String> names = new ArrayList<>();
        File[] files = templatesDir().listFiles((d, name) -> name.endsWith(".json"));
        if (files != null) {
            // Removes the five-character ".json" suffix.
            for (File file : files) names.add(file.getName().substring(0, file.getName().length() - 5));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Stores the ladder JSON as a template. A ladder without an id takes the template name as id.
     * Returns false when the name is blank or the JSON is not a ladder.
     */
    public static boolean saveTemplate(String name, String ladderJson) {
        if (name == null || name.isBlank()) return false;
        try {
            // Malformed JSON throws here, and so does a non-object root at getAsJsonObject below;
            // both are caught and return false.
            JsonElement json = JsonParser.parseString(ladderJson);
            Ladder ladder = gson.fromJson(json, Ladder.class);
            if (ladder == null) return false;
            // Ladder.id has a default, so a missing id is read from the JSON itself.
            if (!json.getAsJsonObject().has("id") || ladder.id == null || ladder.id.isBlank()) ladder.id = name.trim().toLowerCase(Locale.ROOT);
            // An existing template with the same sanitized name is overwritten.
            try (FileWriter writer = new FileWriter(templateFile(name))) {
                // Written from the Ladder object, so input keys Ladder has no field for are
                // dropped.
                gson.toJson(ladder, writer);
            }
            return true;
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to save ladder template: " + name, e);
            return false;
        }
    }

    /**
     * Copies the template into custom_ladders and reloads every ladder. Returns false when no such
     * template exists.
     */
    public static boolean loadTemplate(String name) {
        if (name == null || name.isBlank()) return false;
        File template = templateFile(name);
        // The lookup uses the sanitized file name, matching how saveTemplate stored it.
        if (!template.exists()) return false;
        try {
            File customDir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders/custom_ladders");
            if (!customDir.exists()) customDir.mkdirs();
            // The copy replaces any custom ladder file with the same name; the live id comes from
            // the JSON content, not from the file name.
            Files.copy(template.toPath(), new File(customDir, template.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to load ladder template: " + name, e);
            return false;
        }
        // Reached only after a successful copy, and it rebuilds the whole map, so every ladder is
        // re-read.
        loadLadders();
        return true;
    }

    public static boolean deleteTemplate(String name) {
        if (name == null || name.isBlank()) return false;
        // Returns false when the file does not exist or could not be removed.
        return templateFile(name).delete();
    }

    /**
     * Writes fifteen ladder files named by id: casual ladders with no ban presets, ranked and
     * tournament ladders with the "ou" preset, and monotype ladders with the Same Type Clause
     * rule.
     */
    private static void createDefaultLadders(File dir) {
        List<String> ouPreset = Arrays.asList("ou");
        List<String> monotypePreset = Arrays.asList("monotype");
        List<String> noBans = new ArrayList<>();
        List<String> monotypeClause = Arrays.asList("Same Type Clause");

        writeLadder(dir, "singles_50_casual", "Quick Queue", "Casual Singles Lv. 50", "Casual Singles format.", false, "singles", 50, noBans, null);
        writeLadder(dir, "singles_100_casual", "Quick Queue", "Casual Singles Lv. 100", "Casual Singles format.", false, "singles", 100, noBans, null);
        writeLadder(dir, "singles_ranked", "Ranked Queue", "Ranked Singles Lv. 50", "Official Ranked Singles format.", true, "singles", 50, ouPreset, null);

        writeLadder(dir, "doubles_50_casual", "Quick Queue", "Casual Doubles Lv. 50", "Casual Doubles format.", false, "doubles", 50, noBans, null);
        writeLadder(dir, "doubles_100_casual", "Quick Queue", "Casual Doubles Lv. 100", "Casual Doubles format.", false, "doubles", 100, noBans, null);
        writeLadder(dir, "doubles_ranked", "Ranked Queue", "Ranked Doubles Lv. 50", "Official Ranked Doubles format.", true, "doubles", 50, ouPreset, null);

        writeLadder(dir, "triples_50_casual", "Quick Queue", "Casual Triples Lv. 50", "Casual Triples format.", false, "triples", 50, noBans, null);
        writeLadder(dir, "triples_100_casual", "Quick Queue", "Casual Triples Lv. 100", "Casual Triples format.", false, "triples", 100, noBans, null);
        writeLadder(dir, "triples_ranked", "Ranked Queue", "Ranked Triples Lv. 50", "Official Ranked Triples format.", true, "triples", 50, ouPreset, null);

        writeLadder(dir, "monotype_50_casual", "Quick Queue", "Casual Monotype Lv. 50", "Casual Monotype format.", false, "singles", 50, noBans, monotypeClause);
        writeLadder(dir, "monotype_100_casual", "Quick Queue", "Casual Monotype Lv. 100", "Casual Monotype format.", false, "singles", 100, noBans, monotypeClause);

        // TOURNEY LADDERS
        writeLadder(dir, "tourney_solo", "Tournament", "Solo Tournament", "Official ladder for Tournaments.", false, "singles", 50, ouPreset, null);
        writeLadder(dir, "tourney_duplas", "Tournament", "Doubles Tournament", "Official ladder for Tournaments.", false, "doubles", 50, ouPreset, null);
        writeLadder(dir, "tourney_trios", "Tournament", "Triples Tournament", "Official ladder for Tournaments.", false, "triples", 50, ouPreset, null);
        // This is the only default that combines a ban preset with the clause rule.
        writeLadder(dir, "tourney_monotype", "Tournament", "Monotype Tournament", "Official ladder for Tournaments.", false, "singles", 50, monotypePreset, monotypeClause);
    }

    /**
     * Fields not set here keep whatever Ladder's constructor gives them; a write failure is
     * printed to stderr, not to the mod logger.
     */
    private static void writeExampleLadder(File file) {
        Ladder ladder = new Ladder();
        ladder.id = "example_custom_ladder";
        ladder.queueLabel = "Event Queue";
        ladder.displayName = "Little Cup Event";
        ladder.description = "Only level 5 pokemon allowed! No Mega, No Z-Move.";
        ladder.ranked = false;
        ladder.battleTypeId = "singles";
        ladder.adjustLevel = 5; 
        ladder.requiredTeamSize = 6;
        
        ladder.allowMega = false;
        ladder.allowZMove = false;
        ladder.allowDynamax = false;
        ladder.allowTera = false;
        
        ladder.banPresets = Arrays.asList("lc"); 

        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(ladder, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeLadder(File dir, String id, String queueLabel, String displayName, String desc, boolean ranked, String battleTypeId, int adjustLevel, List<String> banPresets, List<String> rules) {
        Ladder ladder = new Ladder();
        ladder.id = id;
        ladder.queueLabel = queueLabel;
        ladder.displayName = displayName;
        ladder.description = desc;
        ladder.ranked = ranked;
        ladder.battleTypeId = battleTypeId;
        ladder.adjustLevel = adjustLevel;
        // Every default ladder requires a six-member team.
        ladder.requiredTeamSize = 6;
        ladder.banPresets = banPresets;
        // A null rules list leaves Ladder's own default rules in place.
        if (rules != null) ladder.rules = rules;
        
        try (FileWriter writer = new FileWriter(new File(dir, id + ".json"))) {
            gson.toJson(ladder, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
