/*
 * Keeps one shared JDBC connection for the mod's per-player data and stores each record as a text
 * blob keyed by a UUID string. connect must run first: it loads or generates storage.json, opens
 * MySQL or SQLite from it and creates three tables, and every later call reads the static config
 * and connection it set. saveData and loadData pick the data column from the table name and hide
 * the two dialects' different upsert syntax. The quest-progress helpers wrap them with Gson JSON
 * conversion. Failures are logged rather than thrown, so callers see null or a call that does
 * nothing.
 */
package cobblemon.battlehub.database;

import app.tournament.CommandLang;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.quest.PlayerQuestProgress;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public class DatabaseManager {
    /**
     * Set only by connect and stays null when connecting fails, which makes every data method
     * below return early.
     */
    private static Connection connection;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Read by every query builder for the storage type and table prefix, so it must be loaded
     * before any save or load.
     */
    public static DatabaseConfig config;

    public static class DatabaseConfig {
        public String storageType = "sqlite";
        public String host = "localhost";
        public int port = 3306;
        public String database = "cobblemon_battlehub";
        public String username = "admin";
        public String password = "password";
        public String tablePrefix = "bhub_";
    }
    
    public static void connect() {
        try {
            // This folder holds storage.json and, for SQLite, the database file too.
            File folder = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/storage");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            
            File storageConfig = new File(folder, "storage.json");
            // On first run the defaults are written out, so a fresh install uses SQLite until the
            // file is edited.
            if (!storageConfig.exists()) {
                config = new DatabaseConfig();
                try (FileWriter writer = new FileWriter(storageConfig)) {
                    gson.toJson(config, writer);
                }
                CobblemonBattleHUB.LOGGER.info(CommandLang.translate("database.log.config_generated"));
            } else {
                try (FileReader reader = new FileReader(storageConfig)) {
                    config = gson.fromJson(reader, DatabaseConfig.class);
                }
            }
            
            // Only a storageType of mysql, in any letter case, selects MySQL; any other value,
            // including a misspelling, falls through to SQLite.
            if (config.storageType.equalsIgnoreCase("mysql")) {
                Class.forName("com.mysql.cj.jdbc.Driver");
                String url = "jdbc:mysql://" + config.host + ":" + config.port + "/" + config.database + "?useUnicode=true&characterEncoding=utf8&autoReconnect=true";
                connection = DriverManager.getConnection(url, config.username, config.password);
                CobblemonBattleHUB.LOGGER.info(CommandLang.translate("database.log.mysql_success"));
            } else {
                Class.forName("org.sqlite.JDBC");
                File dbFile = new File(folder, "battlehub_database.db");
                String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
                connection = DriverManager.getConnection(url);
                CobblemonBattleHUB.LOGGER.info(CommandLang.translate("database.log.sqlite_success"));
            }
            
            // Runs after either branch so both back ends get the same schema; if opening the
            // connection threw, this step is skipped.
            createTables();
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.connection_error"), e);
        }
    }

    /**
     * Each table holds one text column per player uuid, and each name is the configured prefix
     * plus a fixed suffix, for example bhub_quest_progress with the default prefix.
     */
    private static void createTables() {
        if (connection == null) return;
        String createQuests = "CREATE TABLE IF NOT EXISTS " + config.tablePrefix + "quest_progress (" +
                "uuid VARCHAR(36) PRIMARY KEY, " +
                "progress_data TEXT NOT NULL);";
        
        String createStats = "CREATE TABLE IF NOT EXISTS " + config.tablePrefix + "player_stats (" +
                "uuid VARCHAR(36) PRIMARY KEY, " +
                "stats_data TEXT NOT NULL);";
        
        String createShopHistory = "CREATE TABLE IF NOT EXISTS " + config.tablePrefix + "shop_history (" +
                "uuid VARCHAR(36) PRIMARY KEY, " +
                "history_data TEXT NOT NULL);";
        
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(createQuests);
            stmt.execute(createStats);
            stmt.execute(createShopHistory);
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.table_error"), e);
        }
    }

    public static void disconnect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.close_error"), e);
            }
        }
    }

    /**
     * Upserts one row. quest_progress writes progress_data, player_stats writes stats_data, and
     * any other table name writes history_data. MySQL needs the value bound twice, once for the
     * insert and once for ON DUPLICATE KEY UPDATE, so only that branch binds a third parameter.
     * SQLite's INSERT OR REPLACE replaces the whole row keyed by uuid.
     */
    public static void saveData(String table, String uuid, String data) {
        if (connection == null) return;
        String sql;
        if (config.storageType.equalsIgnoreCase("mysql")) {
            sql = "INSERT INTO " + config.tablePrefix + table + " (uuid, " + (table.equals("quest_progress") ? "progress_data" : table.equals("player_stats") ? "stats_data" : "history_data") + ") " +
                  "VALUES (?, ?) ON DUPLICATE KEY UPDATE " + (table.equals("quest_progress") ? "progress_data" : table.equals("player_stats") ? "stats_data" : "history_data") + " = ?";
        } else {
            sql = "INSERT OR REPLACE INTO " + config.tablePrefix + table + " (uuid, " + (table.equals("quest_progress") ? "progress_data" : table.equals("player_stats") ? "stats_data" : "history_data") + ") " +
                  "VALUES (?, ?)";
        }
        
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid);
            pstmt.setString(2, data);
            if (config.storageType.equalsIgnoreCase("mysql")) {
                pstmt.setString(3, data);
            }
            pstmt.executeUpdate();
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.save_error"), table, e);
        }
    }

    /**
     * Returns the stored text for the uuid, or null when there is no connection, no row or a SQL
     * error, so callers cannot tell those cases apart. The column follows the same table-name
     * mapping as saveData.
     */
    public static String loadData(String table, String uuid) {
        if (connection == null) return null;
        String fieldName = table.equals("quest_progress") ? "progress_data" : table.equals("player_stats") ? "stats_data" : "history_data";
        String sql = "SELECT " + fieldName + " FROM " + config.tablePrefix + table + " WHERE uuid = ?";
        
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getString(fieldName);
            }
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.load_error"), table, e);
        }
        return null;
    }

    /**
     * Returns an open result set over every row, or null; the caller owns it and must close it,
     * which also releases the statement.
     */
    public static ResultSet loadAllRows(String table) {
        if (connection == null) return null;
        String sql = "SELECT * FROM " + config.tablePrefix + table;
        try {
            PreparedStatement pstmt = connection.prepareStatement(sql);
            // The statement closes with the result set its caller closes.
            pstmt.closeOnCompletion();
            return pstmt.executeQuery();
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(CommandLang.translate("database.log.load_all_error"), table, e);
            return null;
        }
    }

    /**
     * Serializes with the shared pretty-printing Gson instance, the same one that
     * loadPlayerQuestProgress parses with.
     */
    public static void savePlayerQuestProgress(UUID uuid, PlayerQuestProgress progress) {
        saveData("quest_progress", uuid.toString(), gson.toJson(progress));
    }

    public static PlayerQuestProgress loadPlayerQuestProgress(UUID uuid) {
        String data = loadData("quest_progress", uuid.toString());
        // A null from loadData stays null here, so a player with no saved row gets null rather
        // than an empty progress object.
        return data != null ? gson.fromJson(data, PlayerQuestProgress.class) : null;
    }
}
