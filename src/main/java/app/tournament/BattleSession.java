package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.ladder.Ladder;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * One arena match between two players, from the pairing to the teardown: its arena, ladder, teams,
 * lead choices, start deadlines, the Cobblemon battle id once started and each player's timer
 * state. Deadlines are absolute server ticks; -1 means unset.
 */
public class BattleSession implements ArenaMatch {

    /** One party member as shown in the transition screen; same fields as ArenaTransitionPokemonEntryPayload. */
    public record PokemonEntry(String speciesKey, String speciesName, String abilityName, String heldItemName,
            List<String> typeNames, List<String> moveNames, String natureName, int level) {
    }

    /** Turns of the live Cobblemon battle; 0 before the battle exists. */
    public final class Turns {
        public int getCount() {
            // Before the start, and once the registry no longer holds the battle id, this reads 0.
            PokemonBattle battle = battleId != null ? BattleRegistry.getBattle(battleId) : null;
            return battle != null ? battle.getTurn() : 0;
        }
    }

    /**
     * All deadlines are absolute ticks and -1 means unset. autopilotRounds only ever grows.
     */
    private static final class PlayerTimer {
        long afkDeadline = -1;
        long actionDeadline = -1;
        int warningSeconds = -1;
        boolean autopilot;
        int autopilotRounds;
    }

    private final UUID id = UUID.randomUUID();
    private final class_3222 player1;
    private final class_3222 player2;
    private final Arena arena;
    /**
     * Keyed by player UUID. Entries are made on first access by timer() and never removed here.
     */
    private final Map<UUID, PlayerTimer> timers = new ConcurrentHashMap<>();
    private final Map<UUID, List<UUID>> leadUuids = new ConcurrentHashMap<>();
    /**
     * Adding the same player twice keeps one entry.
     */
    private final Set<UUID> forfeited = ConcurrentHashMap.newKeySet();

    private Ladder ladder;
    private boolean ranked;
    private boolean requeueable;
    private List<PokemonEntry> player1Entries = List.of();
    private List<PokemonEntry> player2Entries = List.of();
    private UUID battleId;
    /**
     * 0 until setBattleId runs.
     */
    private long startedAtMs;
    private boolean active;
    private boolean finished;
    private boolean mutualTimeout;
    private boolean starting;
    private boolean awaitingStart;
    private long deadline = -1;
    private long startDeadline = -1;
    private long lastActivityMs;

    public BattleSession(class_3222 player1, class_3222 player2, Arena arena) {
        this.player1 = player1;
        this.player2 = player2;
        this.arena = arena;
    }

    public UUID getId() { return id; }
    public class_3222 getPlayer1() { return player1; }
    public class_3222 getPlayer2() { return player2; }
    public Arena getArena() { return arena; }
    public boolean isArenaBattle() { return arena != null; }

    /**
     * Opens the session and puts the players on the arena's two corners, facing each other; their
     * return points were stored just before.
     */
    public void begin() {
        active = true;
        refreshActivity();
        // With no loaded world for the arena's dimension, the session is still active but nobody
        // is moved.
        class_3218 world = player1.method_5682().method_3847(arena.getDimension());
        if (world != null) {
            class_2338 c1 = arena.getCorner1();
            class_2338 c2 = arena.getCorner2();
            // The corner with the smaller or equal X gets -90 and the other corner gets +90. For
            // example, c1.x = 10 and c2.x = 20 give -90 and 90. With equal X the two players face
            // opposite ways along X, not each other.
            float yaw1 = c1.method_10263() <= c2.method_10263() ? -90f : 90f;
            // The +0.5 puts the player in the centre of the block column.
            player1.method_14251(world, c1.method_10263() + 0.5, c1.method_10264(), c1.method_10260() + 0.5, yaw1, 0f);
            player2.method_14251(world, c2.method_10263() + 0.5, c2.method_10264(), c2.method_10260() + 0.5, -yaw1, 0f);
        }
    }

    public boolean isActive() { return active; }

    /**
     * Closes the session and restores both parties to full health, since the battle ran on the
     * players' own (uncloned) Pokémon.
     */
    public void dispose() {
        active = false;
        // Each party is healed in its own try, so a failure for one player still heals the other.
        for (class_3222 player : List.of(player1, player2)) {
            try {
                TeamValidator.getPartyPokemon(player).forEach(Pokemon::heal);
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.warn(BattleLang.format("session.log.heal_error", player.method_5477().getString()));
            }
        }
    }

    /** The other player of this session, or null when the given player is not in it. */
    public class_3222 getOpponent(class_3222 player) {
        if (player == null) return null;
        // Compared by UUID, not by object, so a reconnected player object still matches.
        if (player.method_5667().equals(player1.method_5667())) return player2;
        if (player.method_5667().equals(player2.method_5667())) return player1;
        return null;
    }

    public boolean hasOpponent() { return player1 != null && player2 != null; }

    public void setLadder(Ladder ladder, boolean ranked) {
        this.ladder = ladder;
        this.ranked = ranked;
    }

    @Override
    public Ladder getLadder() { return ladder; }
    public boolean isRanked() { return ranked; }
    /** Only sessions made from a queue match put their players back in the queue when cancelled. */
    public boolean isRequeueable() { return requeueable; }
    public void setRequeueable(boolean requeueable) { this.requeueable = requeueable; }
    /**
     * Any ladder makes the match count for stats, ranked or not.
     */
    public boolean isStatsEligible() { return ladder != null; }

    public void setPokemonEntries(List<PokemonEntry> player1Entries, List<PokemonEntry> player2Entries) {
        this.player1Entries = player1Entries;
        this.player2Entries = player2Entries;
    }

    // Start

    public void setDeadline(long tick) { this.deadline = tick; }
    public boolean hasDeadline() { return deadline >= 0; }
    /**
     * The deadline is inclusive: with a deadline of 200, tick 200 has already expired.
     */
    public boolean isStartExpired(long now) { return deadline >= 0 && now >= deadline; }

    /** Consumes the start deadline, so the start runs once. */
    public void prepareStart() {
        // Resetting to -1 makes isStartExpired false from now on, so the expiry path cannot fire a
        // second time.
        deadline = -1;
        awaitingStart = true;
    }

    public boolean isStarting() { return starting; }
    public void setStarting(boolean starting) { this.starting = starting; }
    public void setStartDeadline(long tick) { this.startDeadline = tick; }
    /**
     * This one is strict: with a stall deadline of 200, the start only counts as stalled from tick
     * 201.
     */
    public boolean isStartStalled(long now) { return startDeadline >= 0 && now > startDeadline; }
    public void setAwaitingStart(boolean awaitingStart) { this.awaitingStart = awaitingStart; }
    public boolean isStarted() { return battleId != null; }

    /** The chosen Pokémon in the order they go out; the first one leads. */
    public void setLeadUuids(class_3222 player, List<UUID> leads) {
        // The copy keeps later changes to the caller's list out of the session. A null element
        // throws.
        leadUuids.put(player.method_5667(), List.copyOf(leads));
    }

    public List<UUID> getLeadUuids(class_3222 player) {
        return leadUuids.getOrDefault(player.method_5667(), List.of());
    }

    public UUID getLeadUuid(class_3222 player) {
        List<UUID> leads = getLeadUuids(player);
        // Null when the player has not chosen yet.
        return leads.isEmpty() ? null : leads.get(0);
    }

    public boolean isReadyToStart() {
        // Only checks that both sides chose something, not that they chose getRequiredPartySize()
        // Pokémon.
        return !getLeadUuids(player1).isEmpty() && !getLeadUuids(player2).isEmpty();
    }

    /** Pokémon each side sends out at once: 1, 2 or 3 by the ladder's battle type. */
    public int getRequiredPartySize() {
        // No ladder counts as singles. An id with no matching format also falls back to 1 below.
        String type = ladder != null ? ladder.getBattleTypeId() : "singles";
        for (LadderFormat format : LadderFormat.values()) {
            // The first constant with a matching id wins. "singles" hits SINGLES before MONOTYPE,
            // and both give 1.
            if (format.getId().equals(type)) return format.getLeadCount();
        }
        return 1;
    }

    public UUID getBattleId() { return battleId; }
    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
        // The start time is taken on every call, including a repeated one.
        this.startedAtMs = System.currentTimeMillis();
    }
    /** When the Cobblemon battle started (epoch ms), 0 before. */
    public long getStartedAtMs() { return startedAtMs; }

    // End

    public boolean isFinished() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public void refreshActivity() { lastActivityMs = System.currentTimeMillis(); }
    public boolean isMutualTimeout() { return mutualTimeout; }
    public boolean hasForfeited(class_3222 player) { return forfeited.contains(player.method_5667()); }
    public void setForfeited(class_3222 player) { forfeited.add(player.method_5667()); }
    /**
     * A new view each call. getCount reads the registry every time, so the count is always live.
     */
    public Turns getTurns() { return new Turns(); }

    @Override
    public void finish(UUID winnerUuid, UUID loserUuid) {
        // The winner and loser are not used here; only the finished flag is set.
        finished = true;
    }

    /** Closes the match with no winner (both timed out), so the victory event records nothing more. */
    @Override
    public void end() {
        finished = true;
        mutualTimeout = true;
    }

    // Per-player timers

    private PlayerTimer timer(class_3222 player) {
        // Getters also create the entry, so a read never sees a null timer.
        return timers.computeIfAbsent(player.method_5667(), k -> new PlayerTimer());
    }

    /** Clears the deadlines and the warning; the autopilot flag and its rounds stay. */
    public void clearTimerState(class_3222 player) {
        PlayerTimer t = timer(player);
        t.afkDeadline = -1;
        t.actionDeadline = -1;
        t.warningSeconds = -1;
    }

    public boolean isAutopilot(class_3222 player) { return timer(player).autopilot; }
    public void setAutopilot(class_3222 player, boolean autopilot) { timer(player).autopilot = autopilot; }
    public long getActionDeadline(class_3222 player) { return timer(player).actionDeadline; }
    public void setActionDeadline(class_3222 player, long tick) { timer(player).actionDeadline = tick; }

    public void clearAutopilotTimer(class_3222 player) {
        // The AFK deadline and the autopilot state are kept.
        timer(player).actionDeadline = -1;
        timer(player).warningSeconds = -1;
    }

    public long getAfkDeadline(class_3222 player) { return timer(player).afkDeadline; }
    public void setAfkDeadline(class_3222 player, long tick) { timer(player).afkDeadline = tick; }
    public void clearAfkDeadline(class_3222 player) { timer(player).afkDeadline = -1; }
    public int getWarningSeconds(class_3222 player) { return timer(player).warningSeconds; }
    public void setWarningSeconds(class_3222 player, int seconds) { timer(player).warningSeconds = seconds; }
    public int getAutopilotRounds(class_3222 player) { return timer(player).autopilotRounds; }
    /**
     * Nothing shown resets this count, not even clearTimerState.
     */
    public void incrementAutopilotRounds(class_3222 player) { timer(player).autopilotRounds++; }

    // Results

    /** The player's live party, one entry per Pokémon, for stats and match history. */
    public List<ArenaMatch.UsageEntry> getTeamSnapshot(class_3222 player) {
        List<ArenaMatch.UsageEntry> entries = new ArrayList<>();
        // Reads the party at call time. Taken after dispose(), the health values are the healed
        // ones.
        for (Pokemon pokemon : TeamValidator.getPartyPokemon(player)) {
            // An empty key means no held item.
            String heldItemKey = "";
            class_1799 held = pokemon.heldItem();
            if (held != null && !held.method_7960()) {
                heldItemKey = class_7923.field_41178.method_10221(held.method_7909()).toString();
            }
            List<String> types = new ArrayList<>();
            types.add(pokemon.getSpecies().getPrimaryType().getName());
            // The types list has the primary type and, when present, the secondary: one or two
            // names.
            if (pokemon.getSpecies().getSecondaryType() != null) {
                types.add(pokemon.getSpecies().getSecondaryType().getName());
            }
            entries.add(new ArenaMatch.UsageEntry(
                    pokemon.getSpecies().getResourceIdentifier().toString(),
                    pokemon.getSpecies().getName(),
                    heldItemKey,
                    pokemon.getLevel(),
                    pokemon.getCurrentHealth(),
                    types));
        }
        return entries;
    }

    @Override
    public List<ArenaMatch.UsageEntry> getUsageEntries(class_3222 player) {
        return getTeamSnapshot(player);
    }
}
