/*
 * Keeps every loaded PlayerStats in one in-memory map keyed by UUID. The map is filled from the
 * "player_stats" table at init, and after each change a stats object is written back as JSON on a
 * background thread. The match entry points (ranked victory, ranked AFK, quick, casual) look up
 * both players' stats and apply the result, which for ranked means a Glicko2 change on one ladder.
 * Most of them then pass message text to method_7353, send a PostMatchResultsPacket, add a profile
 * history entry and save. Leaderboard, rank and count queries scan the whole map. Season data
 * comes from ServerConfig and is re-synced into a stats object each time it is looked up, so init
 * should run before any other call.
 */
package app.tournament;

import app.SeasonProvider;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.database.DatabaseManager;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaPokemonUsageEntryPayload;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.PostMatchResultsPacket;
import cobblemon.battlehub.stats.PlayerStats;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.authlib.properties.Property;

import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class PlayerStatsManager {
    /**
     * Created eagerly, and the constructor is private, so every caller shares this one instance
     * and its map.
     */
    private static final PlayerStatsManager INSTANCE = new PlayerStatsManager();
    /**
     * The same Gson reads stored rows and writes saves, so the stored JSON is pretty-printed and
     * must map back onto PlayerStats fields.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Concurrent because match handlers, queries and save threads all reach it. This class only
     * ever adds entries (put and computeIfAbsent) and never removes any.
     */
    public final Map<UUID, PlayerStats> statsByUuid = new ConcurrentHashMap<>();

    private PlayerStatsManager() {
    }

    public static PlayerStatsManager getInstance() {
        return INSTANCE;
    }

    public void init(MinecraftServer server) {
        // Carichiamo il database
        loadStatsFromDatabase();
        // Runs after loading so that rows read from storage pick up the current season from
        // ServerConfig before any match uses them.
        refreshAllSeasons();
        CobblemonBattleHUB.LOGGER.info(BattleLang.format(
                "stats.log.init",
                statsByUuid.size()
        ));
    }

    /**
     * Gets or creates the stats, then copies the value of the first non-null "textures" property
     * as the skin, storing a null signature as an empty string. Any exception while reading the
     * profile is swallowed, so stats are still returned. Each call that finds a texture also
     * starts a save.
     */
    public PlayerStats getStatsFor(class_3222 player) {
        PlayerStats stats = getOrCreateStats(player.method_5667(), player.method_5477().getString());
        try {
            for (Property texture : player.method_7334().getProperties().get("textures")) {
                if (texture != null) {
                    stats.setSkinTextureValue(texture.value());
                    stats.setSkinSignature(texture.signature() != null ? texture.signature() : "");
                    saveStatsAsync(stats); // Save immediately when skin is captured
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return stats;
    }

    public PlayerStats getOrCreateStats(UUID uuid, String playerName) {
        // computeIfAbsent runs the factory at most once per UUID, so a new player gets the current
        // season and one initial save. An existing entry is returned untouched.
        PlayerStats stats = statsByUuid.computeIfAbsent(uuid, ignored -> {
            PlayerStats created = new PlayerStats(uuid, playerName);
            syncCurrentSeason(created);
            saveStatsAsync(created);
            return created;
        });

        // A changed name overwrites the stored one and is saved. Lookups by opponent name in
        // getRecentMatchHistory rely on this staying current.
        if (!playerName.equals(stats.getPlayerName())) {
            stats.setPlayerName(playerName);
            saveStatsAsync(stats); // Save username change immediately
        }
        // Season sync runs on every lookup, not only for new entries.
        syncCurrentSeason(stats);
        return stats;
    }

    /**
     * Unlike getOrCreateStats, this creates nothing and returns null for an unknown UUID.
     */
    public PlayerStats findStats(UUID uuid) {
        PlayerStats stats = statsByUuid.get(uuid);
        if (stats != null) {
            syncCurrentSeason(stats);
        }
        return stats;
    }

    /**
     * The match is found through the winner. With no match, the default ranked ladder and empty
     * usage lists are used, and recordRankedVictory finishes the match itself.
     */
    public void recordRankedMatch(class_3222 winner, class_3222 loser) {
        ArenaMatch match = ArenaMatchManager.getInstance().getMatchFor(winner);
        recordRankedVictory(
                winner,
                loser,
                match != null && match.getLadder() != null ? match.getLadder() : Ladder.defaultRanked(),
                match != null ? match.getUsageEntries(winner) : List.of(),
                match != null ? match.getUsageEntries(loser) : List.of()
        );
    }

    public void recordRankedVictory(class_3222 winner, class_3222 loser, Ladder ladder,
                                    List<ArenaMatch.UsageEntry> winnerUsage, List<ArenaMatch.UsageEntry> loserUsage) {
        ArenaMatch match = ArenaMatchManager.getInstance().getMatchFor(winner);
        if (match != null) {
            // The match is finished with the winner's and loser's UUIDs before any stats change.
            match.finish(winner.method_5667(), loser.method_5667());
        }

        PlayerStats winnerStats = getStatsFor(winner);
        PlayerStats loserStats = getStatsFor(loser);
        addMonotypeWins(winner, winnerStats);
        // A null ladder or blank id falls back to the default ranked ladder id, as resolveLadderId
        // shows.
        String ladderId = resolveLadderId(ladder != null ? ladder.getId() : null);
        String ladderName = ladder != null ? ladder.getDisplayName() : Ladder.defaultRanked().getDisplayName();
        // Ratings are captured before recordRankedMatch runs so the log and both packets can show
        // before and after values.
        int winnerBeforeRating = winnerStats.getRankedRating(ladderId);
        int loserBeforeRating = loserStats.getRankedRating(ladderId);
        // Both changes are computed before either is recorded. This way each side's calculation
        // sees the opponent's ladder stats as they were before this match.
        Glicko2Calculator.RankedChange winnerChange = Glicko2Calculator.computeRankedChange(
                winnerStats.getOrCreateRankedLadderStats(ladderId),
                loserStats.getOrCreateRankedLadderStats(ladderId),
                true
        );
        Glicko2Calculator.RankedChange loserChange = Glicko2Calculator.computeRankedChange(
                loserStats.getOrCreateRankedLadderStats(ladderId),
                winnerStats.getOrCreateRankedLadderStats(ladderId),
                false
        );
        int winnerGain = winnerChange.delta;
        int loserLoss = loserChange.delta;
        winnerStats.recordRankedMatch(ladderId, true, winnerChange);
        loserStats.recordRankedMatch(ladderId, false, loserChange);

        // Arguments in order: new rating, gain, ladder display name.
        winner.method_7353(BattleLang.toText(
                winner.method_5682(),
                "stats.match.ranked.victory",
                winnerStats.getRankedRating(ladderId),
                winnerGain,
                ladderName
        ), false);

        String loserColor = loserLoss < 0 ? "<red>" : "<gray>";
        loser.method_7353(BattleLang.toText(
                loser.method_5682(),
                "stats.match.ranked.defeat",
                loserStats.getRankedRating(ladderId),
                loserColor,
                loserLoss,
                ladderName
        ), false);

        CobblemonBattleHUB.LOGGER.info(BattleLang.format(
                "stats.log.ranked_match",
                ladderId,
                winner.method_5477().getString(),
                winnerBeforeRating,
                winnerStats.getRankedRating(ladderId),
                loser.method_5477().getString(),
                loserBeforeRating,
                loserStats.getRankedRating(ladderId)
        ));

        // The arguments are: ranked flag, victory flag, ladder name, opponent name, rating before,
        // rating after, delta, wins, losses, streak, rank and ranked-player count. The rank is
        // computed after the rating update, so it reflects the new standing. Each getRankOnLadder
        // call sorts every player on the ladder.
        sendPostMatchResults(winner, new PostMatchResultsPacket(
                true,
                true,
                ladderName,
                loser.method_5477().getString(),
                winnerBeforeRating,
                winnerStats.getRankedRating(ladderId),
                winnerGain,
                winnerStats.getRankedWins(ladderId),
                winnerStats.getRankedLosses(ladderId),
                winnerStats.getRankedStreak(ladderId),
                getRankOnLadder(winner.method_5667(), ladderId),
                countRankedPlayers(ladderId)
        ));

        sendPostMatchResults(loser, new PostMatchResultsPacket(
                true,
                false,
                ladderName,
                winner.method_5477().getString(),
                loserBeforeRating,
                loserStats.getRankedRating(ladderId),
                loserLoss,
                loserStats.getRankedWins(ladderId),
                loserStats.getRankedLosses(ladderId),
                loserStats.getRankedStreak(ladderId),
                getRankOnLadder(loser.method_5667(), ladderId),
                countRankedPlayers(ladderId)
        ));

        // The player's own usage feeds both the usage stats and the own-team list, and the
        // opponent's usage becomes the opponent team.
        winnerStats.recordProfileMatch(
                true,
                true,
                ladderName,
                loser.method_5477().getString(),
                winnerStats.getRankedRating(ladderId),
                winnerGain,
                toUsageInputs(winnerUsage),
                toTransitionEntries(winnerUsage),
                toTransitionEntries(loserUsage)
        );
        loserStats.recordProfileMatch(
                true,
                false,
                ladderName,
                winner.method_5477().getString(),
                loserStats.getRankedRating(ladderId),
                loserLoss,
                toUsageInputs(loserUsage),
                toTransitionEntries(loserUsage),
                toTransitionEntries(winnerUsage)
        );

        StatsSyncer.syncStats(winner, winnerStats);
        StatsSyncer.syncStats(loser, loserStats);

        // Clean match state & track clean engagements
        winnerStats.setConsecutiveQuits(0);
        winnerStats.setCleanMatchesPlayed(winnerStats.getCleanMatchesPlayed() + 1);
        if (winnerStats.getCleanMatchesPlayed() >= 20) {
            winnerStats.setQuitEscalationLevel(0);
            winnerStats.setCleanMatchesPlayed(0);
        }

        loserStats.setConsecutiveQuits(0);
        loserStats.setCleanMatchesPlayed(loserStats.getCleanMatchesPlayed() + 1);
        if (loserStats.getCleanMatchesPlayed() >= 20) {
            loserStats.setQuitEscalationLevel(0);
            loserStats.setCleanMatchesPlayed(0);
        }

        // Saves start after all changes, so each save sees at least the state as of this point.
        saveStatsAsync(winnerStats);
        saveStatsAsync(loserStats);
        // Releases the reservation that sendPostMatchResults took for each player.
        ReconnectGuard.release(winner);
        ReconnectGuard.release(loser);
    }

    /**
     * Finishes the match before recording. recordQuickMatchResult itself never looks the match up.
     */
    public void recordQuickMatch(String formatName, class_3222 winner, class_3222 loser) {
        ArenaMatch match = ArenaMatchManager.getInstance().getMatchFor(winner);
        if (match != null) {
            match.finish(winner.method_5667(), loser.method_5667());
        }

        recordQuickMatchResult(
                formatName,
                winner,
                loser,
                match != null ? match.getUsageEntries(winner) : List.of(),
                match != null ? match.getUsageEntries(loser) : List.of()
        );
    }

    /**
     * The usage lists come from the caller. formatName only reaches recordQuickMatch, while the
     * packets and history use the translated casual label.
     */
    public void recordQuickMatchResult(String formatName, class_3222 winner, class_3222 loser,
                                       List<ArenaMatch.UsageEntry> winnerUsage, List<ArenaMatch.UsageEntry> loserUsage) {
        PlayerStats winnerStats = getStatsFor(winner);
        PlayerStats loserStats = getStatsFor(loser);
        String opponentFormat = BattleLang.translate("stats.format.casual");

        addMonotypeWins(winner, winnerStats);
        winnerStats.recordQuickMatch(formatName, true);
        loserStats.recordQuickMatch(formatName, false);

        winner.method_7353(BattleLang.toText(winner.method_5682(), "stats.match.quick.victory"), false);
        loser.method_7353(BattleLang.toText(loser.method_5682(), "stats.match.quick.defeat"), false);
        CobblemonBattleHUB.LOGGER.info(BattleLang.format(
                "stats.log.quick_match",
                winner.method_5477().getString(),
                loser.method_5477().getString()
        ));

        // Rating, delta, streak, rank and count are all 0 for quick matches; only the quick win
        // and loss totals are filled.
        sendPostMatchResults(winner, new PostMatchResultsPacket(
                false,
                true,
                opponentFormat,
                loser.method_5477().getString(),
                0,
                0,
                0,
                winnerStats.getQuickWins(),
                winnerStats.getQuickLosses(),
                0,
                0,
                0
        ));

        sendPostMatchResults(loser, new PostMatchResultsPacket(
                false,
                false,
                opponentFormat,
                winner.method_5477().getString(),
                0,
                0,
                0,
                loserStats.getQuickWins(),
                loserStats.getQuickLosses(),
                0,
                0,
                0
        ));

        // Rating and delta are 0 and the ranked flag is false, so this history entry carries no
        // rating change.
        winnerStats.recordProfileMatch(
                false,
                true,
                opponentFormat,
                loser.method_5477().getString(),
                0,
                0,
                toUsageInputs(winnerUsage),
                toTransitionEntries(winnerUsage),
                toTransitionEntries(loserUsage)
        );
        loserStats.recordProfileMatch(
                false,
                false,
                opponentFormat,
                winner.method_5477().getString(),
                0,
                0,
                toUsageInputs(loserUsage),
                toTransitionEntries(loserUsage),
                toTransitionEntries(winnerUsage)
        );

        StatsSyncer.syncStats(winner, winnerStats);
        StatsSyncer.syncStats(loser, loserStats);

        // Clean match state & track clean engagements
        winnerStats.setConsecutiveQuits(0);
        winnerStats.setCleanMatchesPlayed(winnerStats.getCleanMatchesPlayed() + 1);
        if (winnerStats.getCleanMatchesPlayed() >= 20) {
            winnerStats.setQuitEscalationLevel(0);
            winnerStats.setCleanMatchesPlayed(0);
        }

        loserStats.setConsecutiveQuits(0);
        loserStats.setCleanMatchesPlayed(loserStats.getCleanMatchesPlayed() + 1);
        if (loserStats.getCleanMatchesPlayed() >= 20) {
            loserStats.setQuitEscalationLevel(0);
            loserStats.setCleanMatchesPlayed(0);
        }

        saveStatsAsync(winnerStats);
        saveStatsAsync(loserStats);
    }

    /**
     * Both players are treated as losers: computeRankedChange and recordRankedMatch get false for
     * each side, both get the defeat_afk text, and both packets and history entries carry victory
     * false. The parameter names only decide which opponent name each side records. The match is
     * ended with end() rather than finish().
     */
    public void recordRankedAfkResult(class_3222 winner, class_3222 loser, Ladder ladder,
                                      List<ArenaMatch.UsageEntry> winnerUsage, List<ArenaMatch.UsageEntry> loserUsage) {
        ArenaMatch match = ArenaMatchManager.getInstance().getMatchFor(winner);
        if (match != null) {
            match.end();
        }

        PlayerStats winnerStats = getStatsFor(winner);
        PlayerStats loserStats = getStatsFor(loser);
        String ladderId = resolveLadderId(ladder != null ? ladder.getId() : null);
        String ladderName = ladder != null ? ladder.getDisplayName() : Ladder.defaultRanked().getDisplayName();
        int winnerBeforeRating = winnerStats.getRankedRating(ladderId);
        int loserBeforeRating = loserStats.getRankedRating(ladderId);
        // As in the victory path, both changes are computed from the pre-match ladder stats before
        // either is recorded.
        Glicko2Calculator.RankedChange winnerChange = Glicko2Calculator.computeRankedChange(
                winnerStats.getOrCreateRankedLadderStats(ladderId),
                loserStats.getOrCreateRankedLadderStats(ladderId),
                false
        );
        Glicko2Calculator.RankedChange loserChange = Glicko2Calculator.computeRankedChange(
                loserStats.getOrCreateRankedLadderStats(ladderId),
                winnerStats.getOrCreateRankedLadderStats(ladderId),
                false
        );
        int winnerLoss = winnerChange.delta;
        int loserLoss = loserChange.delta;

        winnerStats.recordRankedMatch(ladderId, false, winnerChange);
        loserStats.recordRankedMatch(ladderId, false, loserChange);

        // A negative delta is shown in red and zero or positive in gray, for each player
        // separately.
        String winnerColor = winnerLoss < 0 ? "<red>" : "<gray>";
        winner.method_7353(BattleLang.toText(
                winner.method_5682(),
                "stats.match.ranked.defeat_afk",
                winnerStats.getRankedRating(ladderId),
                winnerColor,
                winnerLoss,
                ladderName
        ), false);

        String loserColor = loserLoss < 0 ? "<red>" : "<gray>";
        loser.method_7353(BattleLang.toText(
                loser.method_5682(),
                "stats.match.ranked.defeat_afk",
                loserStats.getRankedRating(ladderId),
                loserColor,
                loserLoss,
                ladderName
        ), false);

        // Here the history entry is written before the packets are sent, the reverse of the
        // victory path.
        winnerStats.recordProfileMatch(
                true,
                false,
                ladderName,
                loser.method_5477().getString(),
                winnerStats.getRankedRating(ladderId),
                winnerLoss,
                toUsageInputs(winnerUsage),
                toTransitionEntries(winnerUsage),
                toTransitionEntries(loserUsage)
        );
        loserStats.recordProfileMatch(
                true,
                false,
                ladderName,
                winner.method_5477().getString(),
                loserStats.getRankedRating(ladderId),
                loserLoss,
                toUsageInputs(loserUsage),
                toTransitionEntries(loserUsage),
                toTransitionEntries(winnerUsage)
        );

        sendPostMatchResults(winner, new PostMatchResultsPacket(
                true,
                false,
                ladderName,
                loser.method_5477().getString(),
                winnerBeforeRating,
                winnerStats.getRankedRating(ladderId),
                winnerLoss,
                winnerStats.getRankedWins(ladderId),
                winnerStats.getRankedLosses(ladderId),
                winnerStats.getRankedStreak(ladderId),
                getRankOnLadder(winner.method_5667(), ladderId),
                countRankedPlayers(ladderId)
        ));

        sendPostMatchResults(loser, new PostMatchResultsPacket(
                true,
                false,
                ladderName,
                winner.method_5477().getString(),
                loserBeforeRating,
                loserStats.getRankedRating(ladderId),
                loserLoss,
                loserStats.getRankedWins(ladderId),
                loserStats.getRankedLosses(ladderId),
                loserStats.getRankedStreak(ladderId),
                getRankOnLadder(loser.method_5667(), ladderId),
                countRankedPlayers(ladderId)
        ));

        // Unlike recordRankedVictory, the consecutive-quit and clean-match counters are left
        // unchanged here.
        StatsSyncer.syncStats(winner, winnerStats);
        StatsSyncer.syncStats(loser, loserStats);
        saveStatsAsync(winnerStats);
        saveStatsAsync(loserStats);
    }

    /**
     * Has no winner: both players get recordQuickMatch(false) and a history entry with victory
     * false. No message text, packet or StatsSyncer call is made, but the reconnect reservations
     * are still released.
     */
    public void recordCasualMatch(class_3222 player1, class_3222 player2,
                                  List<ArenaMatch.UsageEntry> player1Usage, List<ArenaMatch.UsageEntry> player2Usage) {
        ArenaMatch match = ArenaMatchManager.getInstance().getMatchFor(player1);
        if (match != null) {
            match.end();
        }

        PlayerStats p1Stats = getStatsFor(player1);
        PlayerStats p2Stats = getStatsFor(player2);
        String opponentFormat = BattleLang.translate("stats.format.casual");

        p1Stats.recordQuickMatch(false);
        p2Stats.recordQuickMatch(false);

        p1Stats.recordProfileMatch(
                false,
                false,
                opponentFormat,
                player2.method_5477().getString(),
                0,
                0,
                toUsageInputs(player1Usage),
                toTransitionEntries(player1Usage),
                toTransitionEntries(player2Usage)
        );
        p2Stats.recordProfileMatch(
                false,
                false,
                opponentFormat,
                player1.method_5477().getString(),
                0,
                0,
                toUsageInputs(player2Usage),
                toTransitionEntries(player2Usage),
                toTransitionEntries(player1Usage)
        );

        saveStatsAsync(p1Stats);
        saveStatsAsync(p2Stats);
        ReconnectGuard.release(player1);
        ReconnectGuard.release(player2);
    }

    public List<PlayerStats> getTopPlayers(int limit) {
        return getTopPlayersForLadder(Ladder.defaultRanked().getId(), limit);
    }

    /**
     * Keeps players with at least one game on the ladder and sorts them by rating, highest first.
     * Players with equal ratings come out in the map's iteration order, which is unspecified. A
     * negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<PlayerStats> getTopPlayersForLadder(String ladderId, int limit) {
        String resolvedLadderId = resolveLadderId(ladderId);
        return statsByUuid.values().stream()
                .filter(playerStats -> playerStats.getRankedTotalGames(resolvedLadderId) > 0)
                .sorted(Comparator.comparingInt((PlayerStats playerStats) -> playerStats.getRankedRating(resolvedLadderId)).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public int getRank(UUID playerUuid) {
        return getRankOnLadder(playerUuid, Ladder.defaultRanked().getId());
    }

    /**
     * Returns a 1-based position on the ladder. Example: with ratings 1600, 1550 and 1500, the
     * 1550 player gets 2. Players with equal ratings may swap positions between calls.
     */
    public int getRankOnLadder(UUID playerUuid, String ladderId) {
        String resolvedLadderId = resolveLadderId(ladderId);
        PlayerStats stats = findStats(playerUuid);
        // Returns 0 when the player is unknown or has played no games on this ladder. findStats
        // also re-syncs the season.
        if (stats == null || stats.getRankedTotalGames(resolvedLadderId) == 0) {
            return 0;
        }

        List<PlayerStats> ranked = statsByUuid.values().stream()
                .filter(playerStats -> playerStats.getRankedTotalGames(resolvedLadderId) > 0)
                .sorted(Comparator.comparingInt((PlayerStats playerStats) -> playerStats.getRankedRating(resolvedLadderId)).reversed())
                .collect(Collectors.toList());

        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getPlayerUUID().equals(playerUuid)) {
                return i + 1;
            }
        }
        return 0;
    }

    public int countRankedPlayersOnDefault() {
        return countRankedPlayers(Ladder.defaultRanked().getId());
    }

    /**
     * Counts the same players that getRankOnLadder and getTopPlayersForLadder rank, namely those
     * with at least one game on the resolved ladder.
     */
    public int countRankedPlayers(String ladderId) {
        String resolvedLadderId = resolveLadderId(ladderId);
        return (int) statsByUuid.values().stream()
                .filter(stats -> stats.getRankedTotalGames(resolvedLadderId) > 0)
                .count();
    }

    /**
     * Calls the no-argument resetRankedLadder on every loaded player and starts one save thread
     * per player.
     */
    public void resetAllRankedLadders() {
        statsByUuid.values().forEach(stats -> {
            stats.resetRankedLadder();
            saveStatsAsync(stats);
        });
        CobblemonBattleHUB.LOGGER.info(BattleLang.translate("stats.log.reset_all"));
    }

    /**
     * The id is resolved first, so a null or blank id resets the default ladder.
     */
    public void resetRankedLadder(String ladderId) {
        String resolvedLadderId = resolveLadderId(ladderId);
        statsByUuid.values().forEach(stats -> {
            stats.resetRankedLadder(resolvedLadderId);
            saveStatsAsync(stats);
        });
        CobblemonBattleHUB.LOGGER.info(BattleLang.format(
                "stats.log.reset_ladder",
                resolvedLadderId
        ));
    }

    public ServerConfig.SeasonRolloverResult rolloverSeason(String seasonName, net.minecraft.server.MinecraftServer server) {
        // The config rollover runs first. Its current season's id, name and start time are then
        // written into every loaded player, along with 0 and 0.35f, and each player is saved.
        ServerConfig.SeasonRolloverResult result = ServerConfig.getInstance().rolloverRankedSeason(seasonName);
        for (PlayerStats stats : statsByUuid.values()) {
            stats.beginNewRankedSeason(
                    result.getCurrentSeason().seasonId,
                    result.getCurrentSeason().seasonName,
                    result.getCurrentSeason().startedAtMs,
                    0,
                    0.35f
            );
            saveStatsAsync(stats);
        }
        // Passes a snapshot copy of the map's values, so StatsSyncer works on a fixed list even if
        // players are added meanwhile.
        StatsSyncer.syncRollover(server, new java.util.ArrayList<>(statsByUuid.values()), result.getPreviousSeason(), SeasonProvider.getCurrentSeason());
        return result;
    }

    /**
     * These three getters read straight from ServerConfig, the same source syncCurrentSeason uses.
     */
    public String getCurrentSeasonId() {
        return ServerConfig.getInstance().getCurrentSeasonId();
    }

    public String getCurrentSeasonName() {
        return ServerConfig.getInstance().getCurrentSeasonName();
    }

    public long getCurrentSeasonStartedAtMs() {
        return ServerConfig.getInstance().getCurrentSeasonStartedAtMs();
    }

    /**
     * Returns an empty list for an unknown player. Math.max turns a negative limit into 0, so it
     * yields an empty list instead of an exception.
     */
    public List<ArenaMatchHistoryEntryPayload> getRecentMatchHistory(UUID playerUuid, int limit) {
        PlayerStats stats = findStats(playerUuid);
        if (stats == null) {
            return List.of();
        }

        return stats.getRecentMatches().stream()
                .limit(Math.max(0, limit))
                .map(entry -> {
                    // The opponent is found by a case-insensitive name match over all loaded
                    // stats, and the first match wins. With no match the UUID stays null and both
                    // skin fields stay "none"; a matched player with an empty or null skin also
                    // keeps "none".
                    UUID opponentUuid = null;
                    String skinValue = "none";
                    String skinSignature = "none";
                    for (PlayerStats candidate : statsByUuid.values()) {
                        if (candidate.getPlayerName().equalsIgnoreCase(entry.getOpponentName())) {
                            opponentUuid = candidate.getPlayerUUID();
                            if (candidate.getSkinTextureValue() != null && !candidate.getSkinTextureValue().isEmpty()) {
                                skinValue = candidate.getSkinTextureValue();
                            }
                            if (candidate.getSkinSignature() != null && !candidate.getSkinSignature().isEmpty()) {
                                skinSignature = candidate.getSkinSignature();
                            }
                            break;
                        }
                    }
                    return new ArenaMatchHistoryEntryPayload(
                            entry.isRanked(),
                            entry.isVictory(),
                            entry.getLadderDisplayName(),
                            entry.getOpponentName(),
                            opponentUuid,
                            skinValue,
                            skinSignature,
                            entry.getRatingDelta(),
                            entry.getRatingAfter(),
                            entry.getPlayedAtMs(),
                            entry.getOwnTeam(),
                            entry.getOpponentTeam()
                    );
                })
                .toList();
    }

    /**
     * Sort order: uses descending, then win rate descending, then wins descending, then losses
     * ascending, then species name. Example: two species with 10 uses and win rates 60 and 50 list
     * the 60 first.
     */
    public List<ArenaPokemonUsageEntryPayload> getPokemonUsageSummary(UUID playerUuid, int limit) {
        PlayerStats stats = findStats(playerUuid);
        if (stats == null) {
            return List.of();
        }

        return stats.getPokemonUsageStats().stream()
                .sorted(Comparator
                        .comparingInt(PlayerStats.PokemonUsageStats::getUses).reversed()
                        .thenComparing(Comparator.comparingInt(PlayerStats.PokemonUsageStats::getWinRate).reversed())
                        .thenComparing(Comparator.comparingInt(PlayerStats.PokemonUsageStats::getWins).reversed())
                        .thenComparingInt(PlayerStats.PokemonUsageStats::getLosses)
                        .thenComparing(PlayerStats.PokemonUsageStats::getSpeciesName))
                .limit(Math.max(0, limit))
                .map(entry -> new ArenaPokemonUsageEntryPayload(
                        entry.getSpeciesKey(),
                        entry.getSpeciesName(),
                        entry.getUses(),
                        entry.getWins(),
                        entry.getLosses()
                ))
                .toList();
    }

    private void loadStatsFromDatabase() {
        // A null result set means nothing is loaded. Any exception (bad UUID, bad JSON or a
        // database error) stops the loop and is logged, and rows read before it stay in the map.
        try (ResultSet rs = DatabaseManager.loadAllRows("player_stats")) {
            if (rs != null) {
                while (rs.next()) {
                    // The map key comes from the uuid column, while saveStats later keys the row
                    // by the object's own getPlayerUUID.
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    PlayerStats stats = gson.fromJson(rs.getString("stats_data"), PlayerStats.class);
                    if (stats != null) {
                        statsByUuid.put(uuid, stats);
                    }
                }
                rs.close();
            }
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error(BattleLang.translate("stats.log.error_load"), e);
        }
    }

    /**
     * Synchronized, so concurrent save threads write one at a time. The JSON is built when the
     * write runs, not when the save was requested.
     */
    private synchronized void saveStats(PlayerStats stats) {
        if (stats == null) return;
        DatabaseManager.saveData("player_stats", stats.getPlayerUUID().toString(), gson.toJson(stats));
    }

    /**
     * Each save starts its own thread. Saves write one at a time, each with the stats as they are
     * when it runs, so the last save to run stores the latest state.
     */
    public void saveStatsAsync(PlayerStats stats) {
        // Starts a new thread per call. Any exception is logged there and never reaches the
        // caller.
        new java.lang.Thread(() -> {
            try {
                saveStats(stats);
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(BattleLang.translate("stats.log.error_save"), e);
            }
        }, "Arena-Stats-Save").start();
    }

    private void refreshAllSeasons() {
        for (PlayerStats stats : statsByUuid.values()) {
            syncCurrentSeason(stats);
        }
    }

    /**
     * Null is ignored. The 0.35f value here matches the one passed on rollover.
     */
    private void syncCurrentSeason(PlayerStats stats) {
        if (stats == null) {
            return;
        }

        ServerConfig config = ServerConfig.getInstance();
        stats.syncCurrentSeason(
                config.getCurrentSeasonId(),
                config.getCurrentSeasonName(),
                config.getCurrentSeasonStartedAtMs(),
                0.35f
        );
    }

    /**
     * Example: "" or "   " resolves to the default ladder's id, and if defaultRanked() returns
     * null the literal "default" is used.
     */
    private String resolveLadderId(String ladderId) {
        if (ladderId != null && !ladderId.isBlank()) {
            return ladderId;
        }

        return Ladder.defaultRanked() != null ? Ladder.defaultRanked().getId() : "default";
    }

    /**
     * The packet is sent before the reconnect reservation. An exception from reserve is swallowed,
     * so it cannot interrupt the match recording that called this.
     */
    private void sendPostMatchResults(class_3222 player, PostMatchResultsPacket packet) {
        if (player == null || packet == null) {
            return;
        }

        SafePacketSender.send(player, packet);
        try {
            ReconnectGuard.reserve(player);
        } catch (Exception ignored) {
        }
    }

    /**
     * Null entries are skipped, so the result may be shorter than the input. A null or empty input
     * gives an empty list.
     */
    private List<PlayerStats.PokemonUsageRecordInput> toUsageInputs(List<ArenaMatch.UsageEntry> usageEntries) {
        if (usageEntries == null || usageEntries.isEmpty()) {
            return List.of();
        }

        List<PlayerStats.PokemonUsageRecordInput> inputs = new java.util.ArrayList<>(usageEntries.size());
        for (ArenaMatch.UsageEntry usageEntry : usageEntries) {
            if (usageEntry == null) {
                continue;
            }
            inputs.add(new PlayerStats.PokemonUsageRecordInput(
                    usageEntry.getSpeciesKey(),
                    usageEntry.getSpeciesName()
            ));
        }
        return inputs;
    }

    /**
     * The fields UsageEntry does not supply are filled with empty strings and an empty list. Null
     * entries are skipped.
     */
    private List<ArenaTransitionPokemonEntryPayload> toTransitionEntries(List<ArenaMatch.UsageEntry> usageEntries) {
        if (usageEntries == null || usageEntries.isEmpty()) {
            return List.of();
        }

        List<ArenaTransitionPokemonEntryPayload> entries = new java.util.ArrayList<>(usageEntries.size());
        for (ArenaMatch.UsageEntry usageEntry : usageEntries) {
            if (usageEntry == null) {
                continue;
            }
            entries.add(new ArenaTransitionPokemonEntryPayload(
                    usageEntry.getSpeciesKey(),
                    usageEntry.getSpeciesName(),
                    "",
                    usageEntry.getHeldItemKey(),
                    usageEntry.getTypeNames(),
                    List.of(),
                    "",
                    usageEntry.getLevel()
            ));
        }
        return entries;
    }

    /**
     * Aggiunge il risultato di monotype (vittorie per ogni tipo condiviso) alle statistiche
     * del giocatore, se tutti i suoi Pokémon (party) condividono uno o più tipi comuni.
     */
    private void addMonotypeWins(class_3222 player, PlayerStats stats) {
        // No party, or an empty one, adds no monotype wins.
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        if (party == null || party.isEmpty()) {
            return;
        }

        // The first Pokémon's types seed the set and each later one keeps only the types it
        // shares. Example: Water/Flying, Water/Ground and Water leave {water}, so one win is added
        // for water. A party where every member is Water/Flying adds a win for both types.
        java.util.Set<String> sharedTypes = new java.util.HashSet<>();
        boolean first = true;
        for (Pokemon pokemon : party) {
            java.util.Set<String> typesForPokemon = new java.util.HashSet<>();
            // An exception while reading a species leaves that Pokémon's set empty or partial.
            // This empties the shared set, or shrinks it to the type read before the exception.
            // Names are lowercased with Locale.ROOT so the keys do not depend on the server
            // locale.
            try {
                if (pokemon.getSpecies().getPrimaryType() != null) {
                    typesForPokemon.add(pokemon.getSpecies().getPrimaryType().getName().toLowerCase(java.util.Locale.ROOT));
                }
                if (pokemon.getSpecies().getSecondaryType() != null) {
                    typesForPokemon.add(pokemon.getSpecies().getSecondaryType().getName().toLowerCase(java.util.Locale.ROOT));
                }
            } catch (Exception ignored) {
            }

            if (first) {
                sharedTypes.addAll(typesForPokemon);
                first = false;
            } else {
                sharedTypes.retainAll(typesForPokemon);
            }
        }

        for (String type : sharedTypes) {
            stats.addMonotypeWin(type);
        }
    }

    /**
     * Aggiunge i turni totali giocati alle statistiche globali di entrambi i giocatori.
     */
    public void addTurnsPlayed(class_3222 player1, class_3222 player2, int turns) {
        // Zero or negative turns change nothing. A null player is skipped while the other is still
        // updated.
        if (turns <= 0) {
            return;
        }
        if (player1 != null) {
            PlayerStats s1 = getStatsFor(player1);
            s1.addTurnsPlayed(turns);
            saveStatsAsync(s1);
        }
        if (player2 != null) {
            PlayerStats s2 = getStatsFor(player2);
            s2.addTurnsPlayed(turns);
            saveStatsAsync(s2);
        }
    }

    /**
     * Registra l'abbandono di un giocatore applicando le penalità progressive
     * cumulative ("leaver buster").
     */
    public void recordQuit(class_3222 player) {
        // A null player is ignored before anything is counted.
        if (player == null) return;
        PlayerStats stats = getStatsFor(player);
        
        // Azzeriamo gli engagement puliti (partite giocate in modo regolare)
        stats.setCleanMatchesPlayed(0);

        // Incrementiamo il contatore di uscite consecutive
        int quits = stats.getConsecutiveQuits() + 1;
        // The lifetime total rises on every quit and is never reset here, unlike the consecutive
        // count.
        stats.setTotalLifetimeQuits(stats.getTotalLifetimeQuits() + 1);
        stats.setConsecutiveQuits(quits);

        // The third consecutive quit escalates. Example: 0 quits before this call makes 1, which
        // sends a warning with 3 - 1 = 2 left; a third quit raises the level and resets the count.
        if (quits >= 3) {
            int level = stats.getQuitEscalationLevel() + 1;
            stats.setQuitEscalationLevel(level);
            // Reset del rolling counter di uscite consecutive
            stats.setConsecutiveQuits(0);

            long banDurationMs;
            String durationText;
            // Level 1 bans for 7,200,000 ms (2 hours), level 2 for 86,400,000 ms (24 hours), and
            // any higher level for 604,800,000 ms (7 days).
            if (level == 1) {
                banDurationMs = 2L * 60 * 60 * 1000;
                durationText = BattleLang.translate("stats.punish.time.2h");
            } else if (level == 2) {
                banDurationMs = 24L * 60 * 60 * 1000;
                durationText = BattleLang.translate("stats.punish.time.24h");
            } else {
                // Level 3 or more: 7 giorni
                banDurationMs = 7L * 24 * 60 * 60 * 1000;
                durationText = BattleLang.translate("stats.punish.time.7d");
            }

            // The expiry is set from the current time, replacing any earlier expiry rather than
            // adding to it.
            stats.setRankedBanExpirationMs(System.currentTimeMillis() + banDurationMs);

            // Notifichiamo immediatamente in chat
            player.method_7353(BattleLang.toText(
                    player.method_5682(),
                    "stats.punish.leaver_buster",
                    durationText
            ), false);

            player.method_7353(BattleLang.toText(
                    player.method_5682(),
                    "stats.punish.leaver_casual_tip"
            ), false);
        } else {
            // Inviamo un avvertimento preventivo
            player.method_7353(BattleLang.toText(
                    player.method_5682(),
                    "stats.punish.leaver_warning",
                    3 - quits
            ), false);
        }

        // Salvataggio asincrono del database
        saveStatsAsync(stats);
        // The reconnect reservation is released even when no ban was applied.
        ReconnectGuard.release(player);
    }
}
