package cobblemon.battlehub.stats;

import app.tournament.BattleLang;
import app.tournament.Glicko2Calculator;

import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player's stats. Stored as JSON (Gson) in the {@code stats_data} column, so every field is
 * persisted under its own name. Saves run on their own threads, hence the concurrent collections.
 */
public class PlayerStats {
    /**
     * Recent matches kept per player, newest first. Each holds both teams, so this bound also keeps
     * the JSON within a MySQL TEXT column.
     */
    public static final int MAX_RECENT_MATCHES = 10;
    /** Matches of loss protection granted when RP reaches a higher band. */
    public static final int PROMOTION_PROTECTION_MATCHES = 3;

    private UUID playerUUID;
    private String playerName;
    private String skinTextureValue = "";
    private String skinSignature = "";

    private String seasonId;
    private String seasonName;
    private long seasonStartedAtMs;

    /**
     * Keyed by ladder id. Ladders appear only through getOrCreateRankedLadderStats; the read-only
     * getters never add one.
     */
    private ConcurrentHashMap<String, RankedLadderStats> rankedLadders = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CasualFormatStats> casualFormats = new ConcurrentHashMap<>();
    private int quickWins;
    private int quickLosses;
    private int totalBattles;
    private int totalTurnsPlayed;

    private CopyOnWriteArrayList<MatchHistoryEntry> recentMatches = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<PokemonUsageStats> pokemonUsageStats = new CopyOnWriteArrayList<>();
    private ConcurrentHashMap<String, Integer> monotypeWins = new ConcurrentHashMap<>();

    private int consecutiveQuits;
    private int cleanMatchesPlayed;
    private int quitEscalationLevel;
    private int totalLifetimeQuits;
    private long rankedBanExpirationMs;

    /**
     * Used by Gson when loading, so field initialisers (empty skin strings, empty collections,
     * Glicko-2 defaults) apply to fields missing from stored JSON.
     */
    private PlayerStats() {
    }

    public PlayerStats(UUID playerUUID, String playerName) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
    }

    // Identity
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public String getSkinTextureValue() { return skinTextureValue; }
    public void setSkinTextureValue(String skinTextureValue) { this.skinTextureValue = skinTextureValue; }
    public String getSkinSignature() { return skinSignature; }
    public void setSkinSignature(String skinSignature) { this.skinSignature = skinSignature; }

    // Season
    /**
     * Brings the stats onto the given season: when the stored season id differs (a new player, or
     * one last seen before a rollover), the new season begins with base RP 0 and the given carry.
     */
    public void syncCurrentSeason(String id, String name, long startedAtMs, float rpCarry) {
        // Objects.equals also covers a new player whose stored season id is still null.
        if (!Objects.equals(id, seasonId)) {
            beginNewRankedSeason(id, name, startedAtMs, 0, rpCarry);
        }
    }

    /**
     * Starts a season: on every ranked ladder the RP above {@code baseRp} is kept at the fraction
     * {@code rpCarry} (e.g. 1000 RP with 0 and 0.35 gives 350), while wins, losses, streaks and
     * protection start again. The Glicko-2 rating itself is kept.
     */
    public void beginNewRankedSeason(String id, String name, long startedAtMs, int baseRp, float rpCarry) {
        this.seasonId = id;
        this.seasonName = name;
        this.seasonStartedAtMs = startedAtMs;
        // Only ladders the player already has are touched; casual stats and the Glicko-2 values
        // stay as they are.
        for (RankedLadderStats ladder : rankedLadders.values()) {
            // Example: base 1000, RP 1600, carry 0.5 gives 1000 + round(600 * 0.5) = 1300. RP
            // below the base is raised to the base, e.g. 800 becomes 1000.
            ladder.rp = baseRp + Math.round(Math.max(0, ladder.rp - baseRp) * rpCarry);
            ladder.wins = 0;
            ladder.losses = 0;
            ladder.rankedStreak = 0;
            ladder.rankedLossStreak = 0;
            ladder.bestStreak = 0;
            ladder.protectionMatches = 0;
        }
    }

    // Ranked
    public RankedLadderStats getOrCreateRankedLadderStats(String ladderId) {
        return rankedLadders.computeIfAbsent(ladderId, ignored -> new RankedLadderStats());
    }

    private RankedLadderStats getRankedLadderStats(String ladderId) {
        return ladderId != null ? rankedLadders.get(ladderId) : null;
    }

    /**
     * Applies a computed change: the new RP and Glicko-2 values, the win or loss, the streaks and
     * the loss protection (granted on reaching a higher band, otherwise used up one per match).
     */
    public void recordRankedMatch(String ladderId, boolean won, Glicko2Calculator.RankedChange change) {
        RankedLadderStats ladder = getOrCreateRankedLadderStats(ladderId);
        // Kept so the band before and after this match can be compared below.
        int oldRp = ladder.rp;
        ladder.rp = change.newRp;
        ladder.rating = change.update.rating;
        ladder.rd = change.update.rd;
        ladder.volatility = change.update.volatility;
        if (won) {
            ladder.wins++;
            ladder.rankedStreak++;
            ladder.rankedLossStreak = 0;
            ladder.bestStreak = Math.max(ladder.bestStreak, ladder.rankedStreak);
        } else {
            ladder.losses++;
            ladder.rankedLossStreak++;
            ladder.rankedStreak = 0;
        }
        // Reaching a higher band sets protection back to 3 even if some was left, and that match
        // spends none. Otherwise one is spent per match, e.g. 3 becomes 2, never going below 0.
        if (Glicko2Calculator.rankFloor(ladder.rp) > Glicko2Calculator.rankFloor(oldRp)) {
            ladder.protectionMatches = PROMOTION_PROTECTION_MATCHES;
        } else if (ladder.protectionMatches > 0) {
            ladder.protectionMatches--;
        }
        // Shared with recordQuickMatch, so the total counts ranked and casual matches.
        totalBattles++;
    }

    /** The shown RP on a ladder; 0 when the player has no stats there. */
    public int getRankedRating(String ladderId) {
        RankedLadderStats ladder = getRankedLadderStats(ladderId);
        return ladder != null ? ladder.rp : 0;
    }

    public int getRankedWins(String ladderId) {
        RankedLadderStats ladder = getRankedLadderStats(ladderId);
        return ladder != null ? ladder.wins : 0;
    }

    public int getRankedLosses(String ladderId) {
        RankedLadderStats ladder = getRankedLadderStats(ladderId);
        return ladder != null ? ladder.losses : 0;
    }

    public int getRankedStreak(String ladderId) {
        RankedLadderStats ladder = getRankedLadderStats(ladderId);
        return ladder != null ? ladder.rankedStreak : 0;
    }

    public int getRankedBestStreak(String ladderId) {
        RankedLadderStats ladder = getRankedLadderStats(ladderId);
        return ladder != null ? ladder.bestStreak : 0;
    }

    /**
     * Wins and losses restart each season, so this counts only the current season's games.
     */
    public int getRankedTotalGames(String ladderId) {
        return getRankedWins(ladderId) + getRankedLosses(ladderId);
    }

    /**
     * The rank title (battle table {@code stats.rank.*}) for the ladder's RP, with the client's
     * tiers: 0 is Poke, then every 400 RP a tier up to Master at 2800.
     */
    public String getRankTitle(String ladderId) {
        int rp = getRankedRating(ladderId);
        String tier;
        // 400 RP per tier, e.g. 1999 is quick and 2000 is luxury; anything below 400, including
        // negative RP, is poke.
        if (rp >= 2800) tier = "master";
        else if (rp >= 2400) tier = "cherish";
        else if (rp >= 2000) tier = "luxury";
        else if (rp >= 1600) tier = "quick";
        else if (rp >= 1200) tier = "ultra";
        else if (rp >= 800) tier = "great";
        else if (rp >= 400) tier = "premier";
        else tier = "poke";
        return BattleLang.translate("stats.rank." + tier);
    }

    public void resetRankedLadder() {
        rankedLadders.clear();
    }

    public void resetRankedLadder(String ladderId) {
        rankedLadders.remove(ladderId);
    }

    // Casual
    public void recordQuickMatch(String formatName, boolean won) {
        CasualFormatStats format = casualFormats.computeIfAbsent(formatName, ignored -> new CasualFormatStats());
        if (won) {
            format.wins++;
            format.streak++;
        } else {
            format.losses++;
            format.streak = 0;
        }
        // Also updates the overall quick totals, so callers use one overload per match, not both.
        recordQuickMatch(won);
    }

    public void recordQuickMatch(boolean won) {
        if (won) {
            quickWins++;
        } else {
            quickLosses++;
        }
        totalBattles++;
    }

    public int getQuickWins() { return quickWins; }
    public int getQuickLosses() { return quickLosses; }
    public int getTotalBattles() { return totalBattles; }

    /**
     * The live map is returned; changes through it change the stats.
     */
    public java.util.Map<String, CasualFormatStats> getCasualFormats() {
        return casualFormats;
    }

    // History and usage
    /**
     * Adds a match at the front of the recent list (at most {@link #MAX_RECENT_MATCHES}) and
     * counts each used Pokémon as a use plus a win or a loss.
     */
    public void recordProfileMatch(boolean ranked, boolean victory, String ladderDisplayName, String opponentName,
                                   int ratingAfter, int ratingDelta,
                                   List<PokemonUsageRecordInput> usage,
                                   List<ArenaTransitionPokemonEntryPayload> ownTeam,
                                   List<ArenaTransitionPokemonEntryPayload> opponentTeam) {
        // Newest at index 0. Inserting copies the array each time, which stays small because the
        // list is bounded.
        recentMatches.add(0, new MatchHistoryEntry(ranked, victory, ladderDisplayName, opponentName,
                ratingDelta, ratingAfter, System.currentTimeMillis(), ownTeam, opponentTeam));
        // Drops from the end, so an 11th entry pushes out the oldest.
        while (recentMatches.size() > MAX_RECENT_MATCHES) {
            recentMatches.remove(recentMatches.size() - 1);
        }

        // With no usage the match is still added to the history.
        if (usage == null) return;
        for (PokemonUsageRecordInput input : usage) {
            PokemonUsageStats entry = null;
            // Linear search by species key; Objects.equals lets a null key match an entry with a
            // null key.
            for (PokemonUsageStats existing : pokemonUsageStats) {
                if (Objects.equals(existing.speciesKey, input.speciesKey())) {
                    entry = existing;
                    break;
                }
            }
            if (entry == null) {
                entry = new PokemonUsageStats(input.speciesKey(), input.speciesName());
                pokemonUsageStats.add(entry);
            }
            // One use per input entry, so a species listed twice in one match counts twice.
            entry.uses++;
            if (victory) {
                entry.wins++;
            } else {
                entry.losses++;
            }
        }
    }

    /**
     * Live lists are returned, not copies.
     */
    public List<MatchHistoryEntry> getRecentMatches() { return recentMatches; }
    public List<PokemonUsageStats> getPokemonUsageStats() { return pokemonUsageStats; }

    public void addMonotypeWin(String type) {
        // Starts at 1 for a type not yet seen.
        monotypeWins.merge(type, 1, Integer::sum);
    }

    public java.util.Map<String, Integer> getMonotypeWins() { return monotypeWins; }

    public void addTurnsPlayed(int turns) {
        totalTurnsPlayed += turns;
    }

    public int getTotalTurnsPlayed() { return totalTurnsPlayed; }

    // Leaver buster
    public int getConsecutiveQuits() { return consecutiveQuits; }
    public void setConsecutiveQuits(int consecutiveQuits) { this.consecutiveQuits = consecutiveQuits; }
    public int getCleanMatchesPlayed() { return cleanMatchesPlayed; }
    public void setCleanMatchesPlayed(int cleanMatchesPlayed) { this.cleanMatchesPlayed = cleanMatchesPlayed; }
    public int getQuitEscalationLevel() { return quitEscalationLevel; }
    public void setQuitEscalationLevel(int quitEscalationLevel) { this.quitEscalationLevel = quitEscalationLevel; }
    public int getTotalLifetimeQuits() { return totalLifetimeQuits; }
    public void setTotalLifetimeQuits(int totalLifetimeQuits) { this.totalLifetimeQuits = totalLifetimeQuits; }
    public long getRankedBanExpirationMs() { return rankedBanExpirationMs; }
    public void setRankedBanExpirationMs(long rankedBanExpirationMs) { this.rankedBanExpirationMs = rankedBanExpirationMs; }

    public boolean isRankedBanned() {
        // Banned only while the expiry lies in the future; 0 or any past time means no ban.
        return rankedBanExpirationMs > System.currentTimeMillis();
    }

    // Nested types
    /**
     * Ranked numbers on one ladder. A new ladder starts at the Glicko-2 defaults (1500, RD 350,
     * volatility 0.06) and 0 RP.
     */
    public static class RankedLadderStats {
        /**
         * Starting values for a new ladder; kept across seasons by beginNewRankedSeason.
         */
        private double rating = 1500.0;
        private double rd = 350.0;
        private double volatility = 0.06;
        private int rp;
        private int wins;
        private int losses;
        private int rankedStreak;
        private int rankedLossStreak;
        private int bestStreak;
        private int protectionMatches;

        public double getRating() { return rating; }
        public double getRd() { return rd; }
        public double getVolatility() { return volatility; }
        public int getRp() { return rp; }
        public int getRankedStreak() { return rankedStreak; }
        public int getRankedLossStreak() { return rankedLossStreak; }
        public int getProtectionMatches() { return protectionMatches; }
    }

    /** Casual wins, losses and current win streak for one battle format. */
    public static class CasualFormatStats {
        private int wins;
        private int losses;
        private int streak;

        public int getWins() { return wins; }
        public int getLosses() { return losses; }
        public int getStreak() { return streak; }
    }

    /** One finished match as shown in the history. */
    public static class MatchHistoryEntry {
        private boolean ranked;
        private boolean victory;
        private String ladderDisplayName;
        private String opponentName;
        private int ratingDelta;
        private int ratingAfter;
        private long playedAtMs;
        private List<ArenaTransitionPokemonEntryPayload> ownTeam;
        private List<ArenaTransitionPokemonEntryPayload> opponentTeam;

        public MatchHistoryEntry(boolean ranked, boolean victory, String ladderDisplayName, String opponentName,
                                 int ratingDelta, int ratingAfter, long playedAtMs,
                                 List<ArenaTransitionPokemonEntryPayload> ownTeam,
                                 List<ArenaTransitionPokemonEntryPayload> opponentTeam) {
            this.ranked = ranked;
            this.victory = victory;
            this.ladderDisplayName = ladderDisplayName;
            this.opponentName = opponentName;
            this.ratingDelta = ratingDelta;
            this.ratingAfter = ratingAfter;
            this.playedAtMs = playedAtMs;
            this.ownTeam = ownTeam;
            this.opponentTeam = opponentTeam;
        }

        public boolean isRanked() { return ranked; }
        public boolean isVictory() { return victory; }
        public String getLadderDisplayName() { return ladderDisplayName; }
        public String getOpponentName() { return opponentName; }
        public int getRatingDelta() { return ratingDelta; }
        public int getRatingAfter() { return ratingAfter; }
        public long getPlayedAtMs() { return playedAtMs; }
        public List<ArenaTransitionPokemonEntryPayload> getOwnTeam() { return ownTeam; }
        public List<ArenaTransitionPokemonEntryPayload> getOpponentTeam() { return opponentTeam; }
    }

    /** Uses, wins and losses of one species across the player's recorded matches. */
    public static class PokemonUsageStats {
        private String speciesKey;
        private String speciesName;
        private int uses;
        private int wins;
        private int losses;

        public PokemonUsageStats(String speciesKey, String speciesName) {
            this.speciesKey = speciesKey;
            this.speciesName = speciesName;
        }

        public String getSpeciesKey() { return speciesKey; }
        public String getSpeciesName() { return speciesName; }
        public int getUses() { return uses; }
        public int getWins() { return wins; }
        public int getLosses() { return losses; }

        /** Wins per use in percent, rounded; 0 when unused. */
        public int getWinRate() {
            // Example: 2 wins in 3 uses is round(66.67) = 67.
            return uses == 0 ? 0 : Math.round(wins * 100f / uses);
        }
    }

    /** One used Pokémon handed to {@link #recordProfileMatch}. */
    public record PokemonUsageRecordInput(String speciesKey, String speciesName) {
    }
}
