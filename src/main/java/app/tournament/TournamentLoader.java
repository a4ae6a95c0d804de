/*
 * Loads tournament profiles from JSON files in a tournaments folder under the Fabric config
 * directory into a static map keyed by tournamentId. loadProfiles empties the map and writes a
 * default tournament_ex.json when the folder is new or holds no JSON files. It then parses each
 * file with Gson and records the file name without .json as fileId. Unreadable files are logged
 * and skipped, and getProfiles and getProfile read from the same map.
 */
package app.tournament;

import cobblemon.battlehub.tournament.TournamentProfile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carga y gestiona los JSON de perfiles de torneo desde config/cobblemon_battlehub/tournaments/.
 */
public class TournamentLoader {

    private static final Logger logger = LoggerFactory.getLogger("Tournament Loader (BattleHUB)");
    private static final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private static final Map<String, TournamentProfile> profiles = new HashMap<>();

    public static void loadProfiles() {
        // Clearing first means that a profile whose file was removed disappears on reload instead
        // of lingering.
        profiles.clear();
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/tournaments");
        if (!dir.exists()) {
            dir.mkdirs();
            writeDefaultProfile(dir, "tournament_ex");
        }

        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null || files.length == 0) {
            // If this write fails, the second listing still finds no JSON files and the loop below
            // adds nothing.
            writeDefaultProfile(dir, "tournament_ex");
            files = dir.listFiles((d, name) -> name.endsWith(".json"));
        }

        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                // Gson returns null for an empty file, so the next line throws and the catch logs
                // it like any other parse error.
                TournamentProfile p = gson.fromJson(reader, TournamentProfile.class);
                p.fileId = file.getName().replace(".json", "");
                // The map is keyed by the tournamentId inside the JSON, not by the file name; when
                // two files share an id, whichever is read last wins.
                profiles.put(p.tournamentId, p);
                logger.info(TournamentLang.translateFormat("tournament.loader.log.loaded", p.name, p.tournamentId));
            } catch (Exception e) {
                logger.error(TournamentLang.translateFormat("tournament.loader.log.error_reading", file.getName()), e);
            }
        }
    }

    private static void writeDefaultProfile(File dir, String name) {
        File f = new File(dir, name + ".json");
        try (FileWriter writer = new FileWriter(f)) {
            TournamentProfile p = new TournamentProfile();
            gson.toJson(p, writer);
        } catch (Exception e) {
            logger.error(TournamentLang.translate("tournament.loader.log.error_default"), e);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later reloads.
     */
    public static Map<String, TournamentProfile> getProfiles() { return profiles; }
    public static TournamentProfile getProfile(String id) { return profiles.get(id); }
}
