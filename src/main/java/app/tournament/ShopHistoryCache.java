/*
 * Keeps per-player purchase counts by item id in a static in-memory map. load fills the map from
 * the shop_history table, and the whole history for a player is written back as one JSON object on
 * each increment or removal. Lookups read only the map.
 */
package app.tournament;

import cobblemon.battlehub.database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShopHistoryCache {
    private static final Gson gson = new GsonBuilder().create();
    private static Map<UUID, Map<String, Integer>> historyByPlayer = new HashMap<>();

    /**
     * Clears the map first, so it reflects only the table. Rows whose JSON parses to null are
     * skipped. Any exception, such as a malformed uuid, is printed and ends the load, keeping the
     * rows read so far.
     */
    public static void load() {
        historyByPlayer.clear();
        try (ResultSet rs = DatabaseManager.loadAllRows("shop_history")) {
            if (rs != null) {
                Type type = new TypeToken<Map<String, Integer>>(){}.getType();
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    Map<String, Integer> history = gson.fromJson(rs.getString("history_data"), type);
                    if (history != null) historyByPlayer.put(uuid, history);
                }
                rs.close();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void save(UUID uuid) {
        Map<String, Integer> history = historyByPlayer.get(uuid);
        if (history != null) {
            DatabaseManager.saveData("shop_history", uuid.toString(), gson.toJson(history));
        }
    }

    public static int getCount(UUID uuid, String itemId) {
        // Unknown players and unknown items both count as 0, and the lookup adds nothing to the
        // map.
        return historyByPlayer.getOrDefault(uuid, new HashMap<>()).getOrDefault(itemId, 0);
    }

    public static void increment(UUID uuid, String itemId) {
        historyByPlayer.computeIfAbsent(uuid, k -> new HashMap<>())
                .merge(itemId, 1, Integer::sum);
        save(uuid);
    }

    /**
     * Only players already in the map are cleared; their stored history is overwritten with an
     * empty JSON object.
     */
    public static void remove(UUID uuid) {
        if(historyByPlayer != null && historyByPlayer.containsKey(uuid)) {
            historyByPlayer.remove(uuid);
            DatabaseManager.saveData("shop_history", uuid.toString(), "{}");
        }
    }
}
