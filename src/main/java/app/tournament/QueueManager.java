/*
 * Runs one shared matchmaking queue: players join with a rating snapshot for a ladder and leave
 * either explicitly or silently. A periodic matchPlayers pass pairs them up and hands each pair to
 * the match tracker. The queue map keeps join order, a second map holds each player's wait-clock
 * start, and a pair-cooldown map stops the same two players meeting again too soon. Cooldown
 * lengths come from a lazily loaded JSON config. The mutating methods are synchronized on the
 * singleton, and after a join or leave the queue size is broadcast to online players who are not
 * queued.
 */
package app.tournament;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.MatchFoundPacket;
import cobblemon.battlehub.network.QueueStatusPacket;
import cobblemon.battlehub.stats.PlayerStats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class QueueManager {
    private static final QueueManager INSTANCE = new QueueManager();
    
    public static QueueManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * JSON-bound settings, where the SerializedName values are the keys in the config file and a
     * key missing from the file keeps the field default.
     */
    public static class QueueConfig {
        @SerializedName("QueueAntiTradingCasual")
        public int casualAntiTradeMinutes = 30;
        
        @SerializedName("QueueAntiTradingRanked")
        public int rankedAntiTradeMinutes = 60;
    }
    
    private static final File CONFIG_FILE = new File(
        new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub"),
        "queue_config.json"
    );
    
    /**
     * Static and shared by every call. Null means not yet loaded, and resetConfig sets it back to
     * null so the next loadConfig reads the file again.
     */
    private static QueueConfig config;
    
    /**
     * A LinkedHashMap, so iteration follows join order and earlier joiners are tried first in
     * matchPlayers.
     */
    private final Map<UUID, QueueEntry> queuedEntries = new LinkedHashMap<>();
    /**
     * Holds each player's wait-clock start, where -1 marks a fresh entry whose clock matchPlayers
     * sets on its next pass. It is kept in step with queuedEntries on each removal.
     */
    private final Map<UUID, Long> lastMatchTimes = new HashMap<>();
    /**
     * Keyed by pairKey, with the wall-clock millisecond time at which the pair was last matched.
     */
    private final Map<String, Long> pairCooldowns = new ConcurrentHashMap<>();
    
    public synchronized void loadConfig() {
        // Loads only once. When the file is missing it writes the defaults, and a failed read
        // leaves the defaults in place.
        if (config != null) return;
        File dir = CONFIG_FILE.getParentFile();
        if (!dir.exists()) dir.mkdirs();
        
        if (!CONFIG_FILE.exists()) {
            config = new QueueConfig();
            try (FileWriter w = new FileWriter(CONFIG_FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(config, w);
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            try (FileReader r = new FileReader(CONFIG_FILE)) {
                config = new Gson().fromJson(r, QueueConfig.class);
            } catch (Exception e) { config = new QueueConfig(); e.printStackTrace(); }
            // An empty file, or one holding only null, reads as null: the defaults apply.
            if (config == null) config = new QueueConfig();
        }
    }
    
    private QueueManager() {}

    private String pairKey(UUID a, UUID b) {
        // Orders the two UUIDs before joining them, so (a, b) and (b, a) give the same key.
        return a.compareTo(b) < 0 ? a.toString() + "_" + b.toString() : b.toString() + "_" + a.toString();
    }

    public synchronized void enqueue(class_3222 player, Ladder ladder, boolean casual) {
        if (player == null || ladder == null) return;
        loadConfig();

        // A second join is refused with a message rather than replacing the existing entry and its
        // wait clock.
        if (queuedEntries.containsKey(player.method_5667())) {
            player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.already_in"), false);
            return;
        }

        if (ladder.isRanked()) {
            PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(player);
            if (stats.isRankedBanned()) {
                // Banned players are told the remaining ban time, formatted by formatWait, and are
                // not queued.
                long timeLeft = stats.getRankedBanExpirationMs() - System.currentTimeMillis();
                player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.banned"), false);
                player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.banned_time", formatWait(timeLeft)), false);
                return;
            }
        }

        // Non-ranked ladders use a fixed 1500 rating and 350 deviation, so casual searches start
        // from a 350-point window.
        double rating = 1500d, rd = 350d;
        if (ladder.isRanked()) {
            PlayerStats stats = PlayerStatsManager.getInstance().getStatsFor(player);
            PlayerStats.RankedLadderStats ladderStats = stats.getOrCreateRankedLadderStats(ladder.getId());
            rating = ladderStats.getRating();
            rd = ladderStats.getRd();
        }

        QueueEntry entry = new QueueEntry(player.method_5667(), player.method_5477().getString(), ladder, rating, rd, ladder.isRanked());
        queuedEntries.put(player.method_5667(), entry);
        // Stores -1 rather than a time because matchPlayers measures waits with the value it reads
        // from the server, and it replaces -1 with that value on its next pass.
        lastMatchTimes.put(player.method_5667(), -1L);
        sendQueueStatus(player, entry);
        player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.joined", ladder.getDisplayName()), false);

        // Sends the new size to everyone not queued; the joiner already received a full status
        // above.
        broadcastStatus(player.method_5682(), player.method_5667());
    }
    
    public synchronized void dequeue(class_3222 player, boolean announce) {
        if (player == null) return;
        QueueEntry removed = queuedEntries.remove(player.method_5667());
        lastMatchTimes.remove(player.method_5667());
        if (removed != null) {
            // Clears the leaver's queue display and carries the remaining queue size.
            SafePacketSender.send(player, new QueueStatusPacket(false, "", "", "", 0, getQueueSize()));
            broadcastStatus(player.method_5682(), player.method_5667());
            if (announce) player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.left"), false);
        } else if (announce) {
            player.method_7353(BattleLang.toText(player.method_5682(), "queue.alert.not_in_queue"), false);
        }
    }

    /**
     * Works like dequeue but sends no packet, message or broadcast, and returns whether an entry
     * was present.
     */
    public synchronized boolean removeSilently(class_3222 player) {
        if (player == null) return false;
        boolean removed = queuedEntries.remove(player.method_5667()) != null;
        lastMatchTimes.remove(player.method_5667());
        return removed;
    }

    public boolean isQueued(class_3222 player) { return player != null && queuedEntries.containsKey(player.method_5667()); }

    public boolean isQueueLocked(UUID playerId) { return false; }
    public int getQueueSize() { return queuedEntries.size(); }

    public synchronized void enqueueWithMessage(class_3222 player, Ladder ladder, String msg) {
        if (player == null || ladder == null) return;
        // Joins only when the player is not already queued, so an existing entry does not trigger
        // the already-in alert. The lock is reentrant, so calling the synchronized enqueue from
        // here is allowed.
        if (!queuedEntries.containsKey(player.method_5667())) enqueue(player, ladder, false);
        if (msg != null && !msg.isBlank()) player.method_7353(BattleLang.toText(player.method_5682(), msg), false);
    }
    
    public synchronized void removeRankedEntries(MinecraftServer server, String msg) {
        queuedEntries.values().removeIf(entry -> {
            // Removes every entry whose ladder is ranked. Online players get a cleared status and
            // the optional message, while offline players are dropped without either.
            if (!entry.hasRankedLadder()) return false;
            class_3222 player = server.method_3760().method_14602(entry.getPlayerId());
            if (player != null) {
                SafePacketSender.send(player, new QueueStatusPacket(false, "", "", "", 0, getQueueSize()));
                if (msg != null && !msg.isBlank()) player.method_7353(BattleLang.toText(player.method_5682(), msg), false);
            }
            lastMatchTimes.remove(entry.getPlayerId());
            return true;
        });
    }

    public synchronized void matchPlayers(MinecraftServer server) {
        if (server == null || queuedEntries.isEmpty()) return;
        loadConfig();
        long now = server.method_3780();

        // First pass: entries still marked -1, or with no clock, start their wait clock at now.
        // Every entry then refreshes its wait steps, so search windows widen over time.
        for (Map.Entry<UUID, QueueEntry> e : queuedEntries.entrySet()) {
            Long last = lastMatchTimes.get(e.getKey());
            if (last == null || last < 0) { 
                lastMatchTimes.put(e.getKey(), now); 
                last = now; 
            }
            e.getValue().updateWaitSteps(now, last);
        }

        // Pairs are chosen from a copy in join order. Removals are collected in matched and dead
        // and applied only after both loops, so the map is not changed while the copy is walked.
        List<QueueEntry> list = new ArrayList<>(queuedEntries.values());
        List<UUID> matched = new ArrayList<>();
        List<UUID> dead = new ArrayList<>();
        int used = 0;
        // Each pair takes one arena, so at most this many pairs form in a pass; with zero free
        // arenas nothing is matched.
        int max = ArenaManager.getInstance().getFreeArenaCount();

        for (int i = 0; i < list.size() && used < max; i++) {
            QueueEntry e1 = list.get(i);
            if (matched.contains(e1.getPlayerId())) continue;
            class_3222 p1 = server.method_3760().method_14602(e1.getPlayerId());
            // Offline players are marked for removal and are never paired.
            if (p1 == null) { dead.add(e1.getPlayerId()); continue; }

            for (int j = i + 1; j < list.size(); j++) {
                QueueEntry e2 = list.get(j);
                if (matched.contains(e2.getPlayerId())) continue;
                // A candidate must share the ladder ID and fit both search windows.
                if (!e1.getLadder().getId().equals(e2.getLadder().getId()) || !e1.isMatchableWith(e2)) continue;

                // Same pair may not be matched again until the anti-trading cooldown has passed
                long cooldownMinutes = e1.getLadder().isRanked() ? config.rankedAntiTradeMinutes : config.casualAntiTradeMinutes;
                String key = pairKey(e1.getPlayerId(), e2.getPlayerId());
                Long lastPairedMs = pairCooldowns.get(key);
                // Example: on a ranked ladder the cooldown is 60 minutes, which is 3,600,000 ms. A
                // pair last matched 10 minutes ago is skipped, and the loop tries the next
                // candidate.
                if (lastPairedMs != null && System.currentTimeMillis() - lastPairedMs < cooldownMinutes * 60000L) continue;

                class_3222 p2 = server.method_3760().method_14602(e2.getPlayerId());
                if (p2 == null) { dead.add(e2.getPlayerId()); continue; }

                // Records the pairing time, tells each side the other's name and starts tracking.
                // The break moves on to the next e1, so each player ends up in at most one pair
                // per pass.
                matched.add(e1.getPlayerId()); 
                matched.add(e2.getPlayerId());
                pairCooldowns.put(key, System.currentTimeMillis());
                SafePacketSender.send(p1, new MatchFoundPacket(p2.method_5477().getString(), 0));
                SafePacketSender.send(p2, new MatchFoundPacket(p1.method_5477().getString(), 0));
                MatchTrackerRegistry.getInstance().startTracking(p1, p2, e1.getLadder(), true);
                used++;
                break;
            }
        }

        for (UUID id : matched) { queuedEntries.remove(id); lastMatchTimes.remove(id); }
        for (UUID id : dead) { queuedEntries.remove(id); lastMatchTimes.remove(id); }
        // Final sweep that drops any remaining entry whose player is no longer online, including
        // entries the arena limit stopped the loop from reaching.
        queuedEntries.entrySet().removeIf(entry -> {
            if (server.method_3760().method_14602(entry.getKey()) == null) { 
                lastMatchTimes.remove(entry.getKey()); 
                return true; 
            }
            return false;
        });
    }

    /**
     * Not synchronized itself; enqueue and dequeue call it while holding the lock. A send failure
     * for one player is ignored, so the rest still receive the size.
     */
    void broadcastStatus(net.minecraft.server.MinecraftServer server, java.util.UUID skip) {
        if (server == null) return;
        int size = getQueueSize();
        QueueStatusPacket status = new QueueStatusPacket(false, "", "", "", 0, size);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5667().equals(skip) || queuedEntries.containsKey(p.method_5667())) continue;
            try { ServerPlayNetworking.send(p, status); } catch (Exception ignored) {}
        }
    }
    
    public synchronized void resetConfig() { config = null; }

    /** Drops every queue entry, wait clock and pair cooldown. */
    public synchronized void clear() {
        queuedEntries.clear();
        lastMatchTimes.clear();
        pairCooldowns.clear();
    }
    
    private void sendQueueStatus(class_3222 player, QueueEntry entry) {
        // Sends an active status carrying the ladder's label, name and description, the current
        // wait in seconds and the queue size.
        SafePacketSender.send(player, new QueueStatusPacket(true, entry.getLadder().getQueueLabel(), entry.getLadder().getDisplayName(), entry.getLadder().getDescription(), entry.getWaitSeconds(), getQueueSize()));
    }
    
    private static String formatWait(long ms) {
        // Picks the coarsest unit. For example, 3,725,000 ms is 3725 s, 62 min and 1 h, so the
        // hours pattern gets 1 and 62 % 60 = 2. Negative input falls through to the seconds
        // pattern, clamped at 0.
        long sec = ms / 1000; long min = sec / 60; long hr = min / 60;
        if (hr > 0) return String.format(BattleLang.translate("queue.time.hours_mins"), hr, (min % 60));
        if (min > 0) return String.format(BattleLang.translate("queue.time.mins_secs"), min, (sec % 60));
        return String.format(BattleLang.translate("queue.time.secs"), Math.max(0, sec));
    }
}
