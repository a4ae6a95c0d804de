/*
 * Keeps one shared ConfigData behind a singleton. initialize fills it from disk or writes the
 * defaults, the getters read from it, and the ladder setters and rolloverRankedSeason change it
 * while holding the instance lock. The ladder setters change memory only, so their changes reach
 * the file only when save runs; rolloverRankedSeason saves by itself. Until initialize runs, every
 * getter returns the ConfigData defaults.
 */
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
import net.minecraft.server.MinecraftServer;

/**
 * Server settings kept in server_config.json: GUI theme, battle timers, the active ranked and
 * casual ladders, and the ranked season with its archive. A file that cannot be read leaves the
 * defaults in place.
 */
public class ServerConfig {

    /**
     * Built when the class loads, so the instance never changes; initialize only swaps the data it
     * holds.
     */
    private static final ServerConfig INSTANCE = new ServerConfig();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/server_config.json");

    /**
     * initialize replaces this object as a whole; every other method reads or changes it in place.
     */
    private ConfigData data = new ConfigData();

    private ServerConfig() {}

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the file, or writes the defaults when it does not exist yet. Keys missing from the
     * file keep their default values.
     */
    public synchronized void initialize(MinecraftServer server) {
        File dir = FILE.getParentFile();
        // A failed mkdirs is only logged and the method goes on; the write that follows then fails
        // and save logs that too.
        if (!dir.exists() && !dir.mkdirs()) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("server.config.log.dir_error"));
        }
        if (!FILE.exists()) {
            data = new ConfigData();
            // save does not create the directory, so it depends on the step above.
            save();
            return;
        }
        try (FileReader reader = new FileReader(FILE)) {
            // Gson builds ConfigData through its no-argument constructor, so the field
            // initialisers run first and only keys present in the file overwrite them.
            // RankedSeason has no such constructor, so a season object that lacks a key gets null
            // or zero for that field.
            ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
            // An empty file parses to null and is treated like a missing one, but nothing is
            // written back.
            data = loaded != null ? loaded : new ConfigData();
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("server.config.log.load_error"), e);
            // The broken file stays on disk as it is until the next save overwrites it.
            data = new ConfigData();
        }
    }

    /**
     * Writes the whole of data and replaces the file; a failure is only logged, so callers cannot
     * tell whether it succeeded.
     */
    public synchronized void save() {
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(data, writer);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("server.config.log.save_error"), e);
        }
    }

    public String getGuiTheme() { return data.guiTheme; }
    public int getActionTimerSeconds() { return data.actionTimerSeconds; }
    public int getAfkExtensionSeconds() { return data.afkExtensionSeconds; }
    public int getAutopilotActionSeconds() { return data.autopilotActionSeconds; }
    public int getMaxAfkAutopilotRounds() { return data.maxAfkAutopilotRounds; }

    /**
     * Returns the stored list, not a copy.
     */
    public List<String> getActiveRankedLadders() { return data.activeRankedLadders; }
    public List<String> getActiveCasualLadders() { return data.activeCasualLadders; }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the config; nothing
     * is saved here.
     */
    public synchronized void setActiveRankedLadders(List<String> ladderIds) {
        data.activeRankedLadders = new ArrayList<>(ladderIds);
    }

    public synchronized void setActiveCasualLadders(List<String> ladderIds) {
        data.activeCasualLadders = new ArrayList<>(ladderIds);
    }

    public String getCurrentSeasonId() { return data.currentSeason.seasonId; }
    public String getCurrentSeasonName() { return data.currentSeason.seasonName; }
    /**
     * Stored apart from the season id; rolloverRankedSeason is where the id is built from this
     * number.
     */
    public int getCurrentSeasonNumber() { return data.currentSeasonNumber; }
    public long getCurrentSeasonStartedAtMs() { return data.currentSeason.startedAtMs; }
    public RankedSeason getCurrentSeason() { return data.currentSeason; }
    public List<RankedSeason> getCompletedRankedSeasons() { return data.completedRankedSeasons; }

    /**
     * Archives the current season and starts the next one now. A null or blank name gives
     * "Season N" for the new number N. The file is saved at once.
     */
    public synchronized SeasonRolloverResult rolloverRankedSeason(String seasonName) {
        // Example: with number 1 and a blank name, season_1 is archived, the number becomes 2, and
        // the new season is season_2 named Season 2, starting now.
        RankedSeason previous = data.currentSeason;
        // RankedSeason has no end time, so the archive keeps only the id, name and start.
        data.completedRankedSeasons.add(previous);
        data.currentSeasonNumber++;
        String name = seasonName != null && !seasonName.isBlank() ? seasonName : "Season " + data.currentSeasonNumber;
        data.currentSeason = new RankedSeason("season_" + data.currentSeasonNumber, name, System.currentTimeMillis());
        save();
        return new SeasonRolloverResult(previous, data.currentSeason);
    }

    /**
     * One season's id, its display name and its start time in milliseconds since the epoch, as
     * given by System.currentTimeMillis.
     */
    public static final class RankedSeason {
        public String seasonId;
        public String seasonName;
        public long startedAtMs;

        public RankedSeason(String seasonId, String seasonName, long startedAtMs) {
            this.seasonId = seasonId;
            this.seasonName = seasonName;
            this.startedAtMs = startedAtMs;
        }

        public String getSeasonName() { return seasonName; }
    }

    public static final class SeasonRolloverResult {
        private final RankedSeason previousSeason;
        private final RankedSeason currentSeason;

        SeasonRolloverResult(RankedSeason previousSeason, RankedSeason currentSeason) {
            this.previousSeason = previousSeason;
            this.currentSeason = currentSeason;
        }

        public RankedSeason getPreviousSeason() { return previousSeason; }
        public RankedSeason getCurrentSeason() { return currentSeason; }
    }

    /**
     * The file layout. The default ladder ids are the ranked and casual ladders LadderRegistry
     * writes on first start.
     */
    static class ConfigData {
        String guiTheme = "dark";
        int actionTimerSeconds = 30;
        int afkExtensionSeconds = 15;
        int autopilotActionSeconds = 5;
        int maxAfkAutopilotRounds = 3;
        List<String> activeRankedLadders = new ArrayList<>(List.of("singles_ranked", "doubles_ranked", "triples_ranked"));
        List<String> activeCasualLadders = new ArrayList<>(List.of(
                "singles_50_casual", "singles_100_casual", "doubles_50_casual", "doubles_100_casual",
                "triples_50_casual", "triples_100_casual", "monotype_50_casual", "monotype_100_casual"));
        int currentSeasonNumber = 1;
        /**
         * The start time is taken when ConfigData is built. With no file, the first season starts
         * at first launch, and a file without currentSeason gets the load time.
         */
        RankedSeason currentSeason = new RankedSeason("season_1", "Season 1", System.currentTimeMillis());
        List<RankedSeason> completedRankedSeasons = new ArrayList<>();
    }
}
