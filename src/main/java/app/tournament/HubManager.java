package app.tournament;

import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.OpenArenaGuiPacket;
import cobblemon.battlehub.network.RankedLadderSnapshot;
import cobblemon.battlehub.quest.QuestManager;
import cobblemon.battlehub.stats.PlayerStats;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * The hub menu: opens it with the player's profile, history and quests, and builds the per-ladder
 * ranked snapshots (with the leaderboard) that the hub shows.
 */
public final class HubManager {
    /** Leaderboard rows sent per ranked ladder. */
    private static final int LEADERBOARD_SIZE = 10;
    /**
     * Number of recent matches sent when the menu opens.
     */
    private static final int HISTORY_SIZE = 20;

    private HubManager() {
    }

    public static void openMenu(class_3222 player) {
        PlayerStatsManager manager = PlayerStatsManager.getInstance();
        PlayerStats stats = manager.getStatsFor(player);
        SafePacketSender.send(player, new OpenArenaGuiPacket(
                StatsSyncer.buildProfile(stats),
                manager.getRecentMatchHistory(player.method_5667(), HISTORY_SIZE)
        ));
        StatsSyncer.syncStats(player, stats);
        QuestManager.getInstance().sendQuestData(player);
    }

    /** Saves the stats whose ban fields were just cleared and resyncs the player. */
    public static void clearBan(class_3222 player) {
        PlayerStats stats = PlayerStatsManager.getInstance().findStats(player.method_5667());
        PlayerStatsManager.getInstance().saveStatsAsync(stats);
        StatsSyncer.syncStats(player, stats);
    }

    /** One snapshot per active ranked ladder with the player's numbers and the leaderboard. */
    public static List<RankedLadderSnapshot> getHubInfo(class_3222 player) {
        return getRankedSnapshots(PlayerStatsManager.getInstance().findStats(player.method_5667()));
    }

    /**
     * Snapshots of every active ranked ladder for the given stats (all zero when null). Leaderboard
     * rows read {@code name|points|W-L|uuid|textureValue|textureSignature}.
     */
    static List<RankedLadderSnapshot> getRankedSnapshots(PlayerStats stats) {
        PlayerStatsManager manager = PlayerStatsManager.getInstance();
        List<RankedLadderSnapshot> snapshots = new ArrayList<>();
        for (Ladder ladder : LadderRegistry.getRankedLadders()) {
            String ladderId = ladder.getId();
            List<String> leaderboard = new ArrayList<>();
            // At most LEADERBOARD_SIZE rows, in the order the manager returns them.
            for (PlayerStats top : manager.getTopPlayersForLadder(ladderId, LEADERBOARD_SIZE)) {
                // Fields are joined with '|' and no escaping, so readers split on it. W-L reads
                // like "12-5".
                leaderboard.add(top.getPlayerName() + "|" + top.getRankedRating(ladderId) + "|"
                        + top.getRankedWins(ladderId) + "-" + top.getRankedLosses(ladderId) + "|"
                        + top.getPlayerUUID() + "|" + top.getSkinTextureValue() + "|" + top.getSkinSignature());
            }
            // Counted per ladder whether or not the player has stats.
            int totalPlayers = manager.countRankedPlayers(ladderId);
            if (stats == null) {
                // No stats means rating, wins, losses, streak, best streak and rank are all 0. The
                // leaderboard and player total are still sent.
                snapshots.add(new RankedLadderSnapshot(ladderId, 0, 0, 0, 0, 0, 0, totalPlayers, leaderboard));
                continue;
            }
            UUID uuid = stats.getPlayerUUID();
            snapshots.add(new RankedLadderSnapshot(
                    ladderId,
                    stats.getRankedRating(ladderId),
                    stats.getRankedWins(ladderId),
                    stats.getRankedLosses(ladderId),
                    stats.getRankedStreak(ladderId),
                    stats.getRankedBestStreak(ladderId),
                    manager.getRankOnLadder(uuid, ladderId),
                    totalPlayers,
                    leaderboard
            ));
        }
        return snapshots;
    }
}
