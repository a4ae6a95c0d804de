/*
 * Coordinates two-player battle sessions from arena reservation to teardown, and runs the per-tick
 * turn timer that puts idle players on autopilot or forfeits them. createBattle or
 * createLadderBattle reserve an arena and register a session under its own id and under both
 * players' UUIDs. startBattle, or tick once a session's start deadline expires, goes through
 * performStart to build the Cobblemon battle and record its battle id. tick then enforces arena
 * bounds, drives each player's timer and every 10 ticks syncs the countdown to clients. endBattle
 * undoes the registration, timers, return points and arena claim, and the conflict checks and
 * onBattleStarted cancel a session when either player is caught in another battle.
 */
package app.tournament;

import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.stats.PlayerStats;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartError;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.ai.StrongBattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_7923;

/**
 * One shared instance behind a private constructor, so every caller sees the same session maps and
 * timer bookkeeping; obtain it through getInstance().
 */
public class BattleManager {

    private static final BattleManager INSTANCE = new BattleManager();
    /**
     * 600 ticks is 30 seconds at the 20 ticks per second this class uses in its /20 conversions;
     * it becomes a ladder session's deadline and is also sent to both clients in the transition
     * packet.
     */
    private static final int BATTLE_TIMEOUT_TICKS = 600;
    /**
     * 120 ticks, 6 seconds: after pvp1v1 succeeds the session's start deadline is set this far
     * ahead, and tick aborts the battle if session.isStartStalled(now) reports true while
     * Cobblemon has still not started it.
     */
    private static final int START_TIMEOUT_TICKS = 120;

    public static final java.util.Map<String, Long> duelInviteTimes = new ConcurrentHashMap<>();
    public static final java.util.Map<UUID, Long> fixBattleRequestTimes = new ConcurrentHashMap<>();

    /**
     * Keyed by the session's own id from getId(), not by the Cobblemon battle id that
     * getBattleId() returns after a successful start; endBattle and getBattleById expect the
     * former.
     */
    private final Map<UUID, BattleSession> battlesById = new ConcurrentHashMap<>();
    /**
     * Each session is stored here twice, once per player UUID, and removed under both keys in
     * endBattle; membership here is what isPlayerInBattle and isInBattle test.
     */
    private final Map<UUID, BattleSession> battlesByPlayer = new ConcurrentHashMap<>();

    /**
     * Tick at which autopilot last submitted a choice for a player; handleActionTimer does nothing
     * for 20 ticks after it, and tick only drops an idle autopilot timer once more than 20 ticks
     * have passed. A missing entry reads as 0.
     */
    private final Map<UUID, Long> lastActionByPlayer = new ConcurrentHashMap<>();

    private BattleManager() {
    }

    public static BattleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null, leaving no state behind, when either player already has a session here, either
     * is already in a battle known to Cobblemon's BattleRegistry, or no arena can be claimed. The
     * Cobblemon battle itself is not built here; that happens later in performStart.
     */
    public BattleSession createBattle(class_3222 player1, class_3222 player2) {
        if (isPlayerInBattle(player1) || isPlayerInBattle(player2)) {
            return null;
        }
        if (BattleRegistry.getBattleByParticipatingPlayer(player1) != null
                || BattleRegistry.getBattleByParticipatingPlayer(player2) != null) {
            return null;
        }

        UUID battleId = UUID.randomUUID();
        // The arena is first claimed under a throwaway UUID because the session, and with it its
        // id, does not exist yet.
        Optional<Arena> optionalArena = ArenaManager.getInstance().claimArena(battleId);
        if (optionalArena.isEmpty()) {
            return null;
        }
        Arena arena = optionalArena.get();
        BattleSession session = new BattleSession(player1, player2, arena);
        // Re-keys the claim to the session id, which is the value endBattle later passes to
        // releaseArenaBySession; without this the arena would stay claimed under the throwaway id.
        arena.release();
        arena.claim(session.getId());
        battlesById.put(session.getId(), session);
        // Both player keys are registered before begin() runs, so lookups by player already find
        // the session.
        battlesByPlayer.put(player1.method_5667(), session);
        battlesByPlayer.put(player2.method_5667(), session);
        // Return points are saved before begin(); clearBattleState restores them when endBattle
        // runs.
        cobblemon.battlehub.config.DisconnectManager.saveReturnPoint(player1);
        cobblemon.battlehub.config.DisconnectManager.saveReturnPoint(player2);
        session.begin();
        return session;
    }

    /**
     * Builds a plain session and then adds the ladder data: team snapshots for both players, the
     * ladder and ranked flag, a 600-tick deadline and the transition packets. Any exception in
     * those steps ends the session through endBattle and returns null, so a half-configured
     * session never stays registered or keeps its arena.
     */
    public BattleSession createLadderBattle(class_3222 player1, class_3222 player2,
            Ladder ladder, boolean ranked) {
        BattleSession session = createBattle(player1, player2);
        if (session == null) {
            return null;
        }
        try {
            List<BattleSession.PokemonEntry> p1Entries = buildPokemonEntries(player1, ladder);
            List<BattleSession.PokemonEntry> p2Entries = buildPokemonEntries(player2, ladder);
            session.setPokemonEntries(p1Entries, p2Entries);
            session.setLadder(ladder, ranked);
            // Example: at tick 12000 the deadline becomes 12600; startBattle keeps this deadline
            // instead of setting its own, and tick consults it through
            // session.isStartExpired(now).
            session.setDeadline(player1.method_5682().method_3780() + BATTLE_TIMEOUT_TICKS);
            sendTransitionPackets(session);
            return session;
        } catch (Exception e) {
            endBattle(session.getId());
            return null;
        }
    }

    /**
     * Only this manager's sessions count; a Cobblemon battle started elsewhere does not make this
     * true.
     */
    public boolean isInBattle(class_3222 player) {
        return isPlayerInBattle(player);
    }

    /**
     * Marks both players for a deferred return-point restore, contacts the opponent through its
     * network handler and then ends the session. Nothing happens if the player has no session.
     */
    public void onPlayerDisconnect(class_3222 player) {
        BattleSession session = battlesByPlayer.get(player.method_5667());
        if (session == null) {
            return;
        }
        // clearBattleState skips any player whose network handler is null or for whom
        // method_14239() is true, so this pending-restore mark is what still covers such a player;
        // both are marked because either may be in that state.
        cobblemon.battlehub.config.DisconnectManager.markPendingRestore(session.getPlayer1());
        cobblemon.battlehub.config.DisconnectManager.markPendingRestore(session.getPlayer2());
        // The opponent is only contacted when present, with method_14239() false and a non-null
        // network handler, and is sent the kick_title text through method_52396.
        class_3222 opponent = session.getOpponent(player);
        if (opponent != null && !opponent.method_14239() && opponent.field_13987 != null) {
            opponent.field_13987.method_52396(
                    BattleLang.toText(opponent.method_5682(), "battle.disconnect.kick_title"));
        }
        endBattle(session.getId());
    }

    /**
     * Teardown for a session id; removing the session from battlesById first makes a repeated
     * call, or a call with an unknown id, a no-op. Each step that can throw is wrapped on its own
     * so the player maps, timers, return points and arena release still run if a packet, command
     * or dispose call fails.
     */
    public void endBattle(UUID battleId) {
        BattleSession session = battlesById.remove(battleId);
        if (session != null) {
            try {
                // Seconds 0 with mode -1, a mode distinct from the 0 to 3 that sendTimerSync
                // sends.
                ServerPlayNetworking.send(session.getPlayer1(), new SyncBattleTimerPacket(0, -1));
                ServerPlayNetworking.send(session.getPlayer2(), new SyncBattleTimerPacket(0, -1));
            } catch (Exception ignored) {
            }
            battlesByPlayer.remove(session.getPlayer1().method_5667());
            battlesByPlayer.remove(session.getPlayer2().method_5667());
            lastActionByPlayer.remove(session.getPlayer1().method_5667());
            lastActionByPlayer.remove(session.getPlayer2().method_5667());
            // Both stopbattle commands run on player1's server, one per player name, with a
            // command source from method_9206(4); if player1's server is null they are skipped.
            net.minecraft.server.MinecraftServer server = session.getPlayer1().method_5682();
            if (server != null) {
                String p1 = session.getPlayer1().method_5477().getString();
                String p2 = session.getPlayer2().method_5477().getString();
                try {
                    server.method_3734().method_44252(server.method_3739().method_9206(4), "stopbattle " + p1);
                    server.method_3734().method_44252(server.method_3739().method_9206(4), "stopbattle " + p2);
                } catch (Exception ignored) {
                }
            }
            try {
                // dispose runs before the return points are restored and the arena is released.
                session.dispose();
            } catch (Exception ignored) {
            }
            clearBattleState(session.getPlayer1());
            clearBattleState(session.getPlayer2());
            // battleId here is the session id, matching the key the claim was moved to in
            // createBattle.
            ArenaManager.getInstance().releaseArenaBySession(battleId);
        }
    }

    /**
     * Restores a player's saved return point only when the player, its server and its network
     * handler are all present and method_14239() is false; otherwise nothing is restored here.
     */
    private void clearBattleState(class_3222 player) {
        if (player == null) {
            return;
        }
        if (player.method_5682() == null) {
            return;
        }
        if (player.field_13987 == null || player.method_14239()) {
            return;
        }
        cobblemon.battlehub.config.DisconnectManager.restoreReturnPoint(player, player.method_5682());
    }

    public BattleSession getBattleOfPlayer(class_3222 player) {
        return battlesByPlayer.get(player.method_5667());
    }

    public BattleSession getBattleById(UUID battleId) {
        return battlesById.get(battleId);
    }

    public boolean isPlayerInBattle(class_3222 player) {
        return battlesByPlayer.containsKey(player.method_5667());
    }

    public int getBattleCount() {
        return battlesById.size();
    }

    /**
     * Builds a fresh snapshot list: inactive sessions and sessions whose Cobblemon battle has
     * ended are dropped, while sessions with no battle id yet, or whose id no longer resolves in
     * BattleRegistry, are still listed.
     */
    public List<BattleSession> getActiveBattles() {
        List<BattleSession> sessions = new ArrayList<>();
        for (BattleSession session : battlesById.values()) {
            if (session == null || !session.isActive()) {
                continue;
            }
            PokemonBattle battle = null;
            if (session.getBattleId() != null) {
                battle = BattleRegistry.getBattle(session.getBattleId());
                if (battle != null && battle.getEnded()) {
                    continue;
                }
            }
            sessions.add(session);
        }
        return sessions;
    }

    /**
     * Called once per server tick. For each active session it checks bounds, settles finished
     * sessions, forces a start when the start deadline has expired, ends or aborts sessions whose
     * battle vanished or never started, and finally runs both players' turn timers. Iterating
     * battlesById.values() while endBattle removes entries is allowed by ConcurrentHashMap's
     * weakly consistent iterators, so no copy is taken.
     */
    public void tick(net.minecraft.server.MinecraftServer server) {
        if (server == null || battlesById.isEmpty()) {
            return;
        }
        // The action timer is read once per tick, so a config change applies to every session from
        // the next tick on.
        int actionTimerSeconds = ServerConfig.getInstance().getActionTimerSeconds();
        long now = server.method_3780();

        for (BattleSession session : battlesById.values()) {
            if (session == null || !session.isActive()) {
                continue;
            }
            // Bounds are checked before anything else, including for sessions already marked
            // finished.
            enforceBounds(session);
            // Leaving the bounds before a battle exists ends the session: nothing is left to start.
            if (!session.isActive()) {
                continue;
            }
            // A finished session only has its awaiting-start flag cleared once its battle reports
            // started; its timers are not run.
            if (session.isFinished()) {
                if (session.getBattleId() != null) {
                    PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
                    if (battle != null && battle.getStarted()) {
                        session.setAwaitingStart(false);
                    }
                }
                continue;
            }

            // Start expiry calls performStart directly, skipping startBattle's readiness checks.
            if (session.isStartExpired(now)) {
                performStart(session);
                continue;
            }

            if (session.getBattleId() != null) {
                PokemonBattle battle = BattleRegistry.getBattle(session.getBattleId());
                // A battle id that no longer resolves in the registry leaves nothing to run, so
                // the session is ended.
                if (battle == null) {
                    endBattle(session.getId());
                    continue;
                }

                if (!battle.getStarted()) {
                    // Example: pvp1v1 succeeded at tick 5000, so the start deadline is 5120; if
                    // Cobblemon still has not started the battle when isStartStalled reports true,
                    // the battle is closed and the session ended.
                    if (session.isStartStalled(now)) {
                        abortBattle(session, battle);
                    }
                    continue;
                }

                // Activity is refreshed on each tick a started battle is seen; abortBattle calls
                // refreshActivity as well.
                session.refreshActivity();

                // An ended battle only has its timer state cleared here; the session stays
                // registered until endBattle is called for it.
                if (battle.getEnded()) {
                    session.clearTimerState(session.getPlayer1());
                    session.clearTimerState(session.getPlayer2());
                    continue;
                }

                PlayerBattleActor actor1 = findPlayerActor(battle, session.getPlayer1());
                PlayerBattleActor actor2 = findPlayerActor(battle, session.getPlayer2());

                // When a player has nothing to choose, any running timer is cleared; an autopilot
                // countdown is also dropped, with its title, once more than 20 ticks have passed
                // since the last autopilot action. Example: autopilot acted at tick 1000, so at
                // tick 1021 a player with no pending choice loses the autopilot timer and title.
                if (actor1 != null && !actor1.getMustChoose()) {
                    if (session.isAutopilot(session.getPlayer1())
                            && session.getActionDeadline(session.getPlayer1()) > 0
                            && now - lastActionByPlayer.getOrDefault(session.getPlayer1().method_5667(), 0L) > 20) {
                        session.clearAutopilotTimer(session.getPlayer1());
                        clearTitle(session.getPlayer1());
                    }
                    session.clearTimerState(session.getPlayer1());
                } else {
                    // Also reached when the player has no actor in the battle; handleActionTimer
                    // then just clears the timer.
                    handleActionTimer(session, battle, session.getPlayer1(), actionTimerSeconds, now);
                }

                if (actor2 != null && !actor2.getMustChoose()) {
                    if (session.isAutopilot(session.getPlayer2())
                            && session.getActionDeadline(session.getPlayer2()) > 0
                            && now - lastActionByPlayer.getOrDefault(session.getPlayer2().method_5667(), 0L) > 20) {
                        session.clearAutopilotTimer(session.getPlayer2());
                        clearTitle(session.getPlayer2());
                    }
                    session.clearTimerState(session.getPlayer2());
                } else {
                    handleActionTimer(session, battle, session.getPlayer2(), actionTimerSeconds, now);
                }

                // Sync goes out on ticks divisible by 10, twice a second, rather than every tick.
                if (now % 10 == 0) {
                    sendTimerSync(session, battle, session.getPlayer1(), actionTimerSeconds, now);
                    sendTimerSync(session, battle, session.getPlayer2(), actionTimerSeconds, now);
                }
            }
        }
    }

    /**
     * Sends class_5888 with true through the player's network handler; used when an autopilot
     * countdown shown by sendTitle stops.
     */
    private void clearTitle(class_3222 player) {
        if (player.field_13987 != null) {
            player.field_13987.method_14364(new class_5888(true));
        }
    }

    /**
     * Scans every registered session, active or not, for one that reports both isRequeueable() and
     * isRanked().
     */
    public boolean hasRankedStartingBattle() {
        return battlesById.values().stream().anyMatch(session -> session.isRequeueable() && session.isRanked());
    }

    /**
     * player2 is checked only if player1's check left the session active, so a session already
     * ended by player1 is not ended a second time.
     */
    private void enforceBounds(BattleSession session) {
        if (!session.isActive())
            return;
        checkPlayerBounds(session, session.getPlayer1());
        if (session.isActive()) {
            checkPlayerBounds(session, session.getPlayer2());
        }
    }

    /**
     * Both players get their messages before any battle change, so they are told even when
     * submitting the forfeit later fails.
     */
    private void checkPlayerBounds(BattleSession session, class_3222 player) {
        if (player.method_31481()) {
            return;
        }

        boolean outOfBounds = false;

        // Leaving the arena's dimension or going more than 100 blocks from its center counts as a loss
        if (!player.method_37908().method_27983().equals(session.getArena().getDimension())) {
            outOfBounds = true;
        } else {
            class_2338 center = session.getArena().getCenter();
            // 10000 is 100 squared. Example: an offset of (80, 0, 61) gives 6400 + 0 + 3721 =
            // 10121, which is out of bounds.
            double distanceSquared = player.method_24515().method_10262(center);
            if (distanceSquared > 10000.0) {
                outOfBounds = true;
            }
        }

        if (outOfBounds) {
            player.method_7353(
                    BattleLang.toText(player.method_5682(), "battle.bounds.out_loser"), false);
            class_3222 opponent = session.getOpponent(player);
            if (opponent != null) {
                opponent.method_7353(
                        BattleLang.toText(opponent.method_5682(), "battle.bounds.out_winner"), false);
            }
            // A live battle is forfeited, so its victory path records the result; a session whose
            // battle has not started just ends.
            PokemonBattle battle = session.getBattleId() != null ? BattleRegistry.getBattle(session.getBattleId()) : null;
            PlayerBattleActor actor = battle != null ? findPlayerActor(battle, player) : null;
            if (actor == null) {
                endBattle(session.getId());
                return;
            }
            // The forfeit is recorded on the session before the response is submitted, so the
            // session already names the loser when the battle processes it; a submission failure
            // is swallowed and the player is checked again next tick.
            session.setForfeited(player);
            try {
                actor.setActionResponses(List.of(new com.cobblemon.mod.common.battles.ForfeitActionResponse()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-player timer state machine, run while the player must choose; deadlines below zero mean
     * unset. A first call starts an AFK grace deadline of actionTimerSeconds; when it passes, an
     * extension deadline of afkExtensionSeconds begins with a warning and a 5-to-1 countdown; when
     * that passes, autopilot turns on and submits AI choices every autopilotActionSeconds, up to
     * maxAfkAutopilotRounds rounds before a forfeit.
     */
    private void handleActionTimer(BattleSession session, PokemonBattle battle, class_3222 player, int actionTimerSeconds,
            long now) {
        PlayerBattleActor actor = findPlayerActor(battle, player);
        // No actor, no pending choice or no request means nothing to time, so any deadlines are
        // reset.
        if (actor == null || !actor.getMustChoose() || actor.getRequest() == null) {
            session.clearTimerState(player);
            return;
        }

        // A request seen again within 20 ticks of an autopilot answer is not answered a second
        // time.
        if (now - lastActionByPlayer.getOrDefault(player.method_5667(), 0L) < 20) {
            return;
        }

        // Counts true entries in the request's forceSwitch list through a reflective
        // getForceSwitch call; example: [true, false] gives a count of 1. Only a request whose
        // runtime class is named exactly ShowdownActionRequest is inspected, and any reflection
        // failure leaves the count at 0.
        boolean showdownHasForceSwitch = false;
        int forceSwitchCount = 0;
        try {
            ShowdownActionRequest request = actor.getRequest();
            if (request != null && request.getClass().getSimpleName().equals("ShowdownActionRequest")) {
                java.lang.reflect.Method getForceSwitchMethod = request.getClass().getMethod("getForceSwitch");
                java.util.List<?> rawForceSwitch = (java.util.List<?>) getForceSwitchMethod.invoke(request);
                if (rawForceSwitch != null) {
                    for (Object obj : rawForceSwitch) {
                        if (obj instanceof Boolean && (Boolean) obj) {
                            forceSwitchCount++;
                        }
                    }
                }
                showdownHasForceSwitch = forceSwitchCount > 0;
            }
        } catch (Exception e) {
        }

        boolean isForceSwitch = showdownHasForceSwitch;

        // With no forceSwitch flags but no Pokemon sent out either, the turn is still treated as
        // one forced switch.
        if (!isForceSwitch) {
            boolean hasActivePokemon = false;
            for (BattlePokemon bp : actor.getPokemonList()) {
                if (bp.isSentOut()) {
                    hasActivePokemon = true;
                    break;
                }
            }
            if (!hasActivePokemon) {
                isForceSwitch = true;
                forceSwitchCount = 1;
            }
        }

        int maxAfkAutopilotRounds = ServerConfig.getInstance().getMaxAfkAutopilotRounds();
        int autopilotRounds = session.getAutopilotRounds(player);
        boolean isAfk = session.isAutopilot(player);
        long afkDeadline = session.getAfkDeadline(player);
        long actionDeadline = session.getActionDeadline(player);

        // Gives autopilot a fresh countdown of autopilotActionSeconds whenever it has no action
        // deadline.
        if (isAfk && actionDeadline < 0) {
            long autopilotTicks = ServerConfig.getInstance().getAutopilotActionSeconds() * 20L;
            session.setActionDeadline(player, now + autopilotTicks);
            return;
        }

        // A player with no timer and no autopilot starts the AFK grace period. Example: with a
        // 30-second action timer at tick 1000 the grace deadline is 1600.
        if (afkDeadline < 0 && actionDeadline < 0 && !isAfk) {
            long deadlineTicks = actionTimerSeconds * 20L;
            session.setAfkDeadline(player, now + deadlineTicks);
            return;
        }

        // While the grace deadline is set nothing else is checked. When it passes it is replaced
        // by the extension deadline, and the warning value is set to extensionSeconds + 1 so the
        // first countdown second shown later always differs from it.
        if (afkDeadline > 0) {
            long remainingTicks = afkDeadline - now;
            if (remainingTicks <= 0) {
                int extensionSeconds = ServerConfig.getInstance().getAfkExtensionSeconds();
                session.clearAfkDeadline(player);
                session.setActionDeadline(player, now + (extensionSeconds * 20L));
                session.setWarningSeconds(player, extensionSeconds + 1);
                player.method_5783(net.minecraft.class_3417.field_14671, 1.0f, 1.0f);
                player.method_7353(
                        BattleLang.toText(player.method_5682(), "battle.timer.extra_warning"), false);
            }
            return;
        }

        // During the extension the countdown title fires once per whole second from 5 down to 1.
        // Example: 81 ticks left gives ceil(4.05) = 5 seconds. When the extension runs out,
        // autopilot is switched on with a new deadline and the autopilot branch below takes over
        // on later ticks.
        if (actionDeadline > 0 && !isAfk) {
            long remainingTicks = actionDeadline - now;
            if (remainingTicks <= 0) {
                long autopilotTicks = ServerConfig.getInstance().getAutopilotActionSeconds() * 20L;
                session.setAutopilot(player, true);
                session.setActionDeadline(player, now + autopilotTicks);
            } else {
                int seconds = (int) Math.ceil(remainingTicks / 20.0);
                if (seconds <= 5 && seconds > 0 && session.getWarningSeconds(player) != seconds) {
                    session.setWarningSeconds(player, seconds);
                    player.method_5783(net.minecraft.class_3417.field_15204.comp_349(), 1.0f, 1.0f);
                    sendTitle(player, String.valueOf(seconds), "red", "",
                            "white");
                }
            }
            return;
        }

        if (isAfk) {
            // A forced switch under autopilot is answered immediately and does not use up an
            // autopilot round.
            if (isForceSwitch) {
                sendAutopilotActions(session, battle, player, actor, true, forceSwitchCount);
                lastActionByPlayer.put(player.method_5667(), now);
                session.clearTimerState(player);
                return;
            }

            long remainingTicks = actionDeadline - now;
            if (remainingTicks <= 0) {
                // The message shows autopilotRounds + 1. Example: with a maximum of 3, rounds 0, 1
                // and 2 act and announce 1/3, 2/3 and 3/3; the next expiry, with 3 rounds used,
                // forfeits.
                if (autopilotRounds < maxAfkAutopilotRounds) {
                    session.incrementAutopilotRounds(player);
                    player.method_7353(
                            BattleLang.toText(player.method_5682(),
                                    "battle.timer.autopilot_active", autopilotRounds + 1, maxAfkAutopilotRounds),
                            false);
                    class_3222 opp = session.getOpponent(player);
                    if (opp != null) {
                        opp.method_7353(
                                BattleLang.toText(opp.method_5682(),
                                        "battle.timer.autopilot_opponent"),
                                false);
                    }
                    sendAutopilotActions(session, battle, player, actor, false, 0);
                    lastActionByPlayer.put(player.method_5667(), now);
                    session.clearTimerState(player);
                } else {
                    forfeitOnTimeout(session, battle, player, actor);
                }
            } else {
                // The autopilot title is refreshed whenever the whole-second value changes, on
                // every second rather than only the last five.
                int seconds = (int) Math.ceil(remainingTicks / 20.0);
                if (session.getWarningSeconds(player) != seconds) {
                    session.setWarningSeconds(player, seconds);
                    sendTitle(player, "§cAUTOPILOT", "yellow",
                            "§e-" + seconds + "s", "yellow");
                }
            }
        }
    }

    /**
     * Builds one response per active slot and submits them together, falling back to Struggle or a
     * forfeit when submission fails. The slot count comes from the request's active movesets, else
     * its forceSwitch list, else 1. A forced slot takes the first healthy, sendable, benched
     * Pokemon not already picked; an unforced slot while another is forced passes; a slot holding
     * a living Pokemon asks StrongBattleAI; anything else passes.
     */
    private void sendAutopilotActions(BattleSession session, PokemonBattle battle, class_3222 player,
            PlayerBattleActor actor, boolean forceSwitch, int expectedSwitches) {
        session.clearTimerState(player);

        try {
            ShowdownActionRequest request = actor.getRequest();
            // A null request, or one whose class is not exactly ShowdownActionRequest, cannot be
            // answered here, so the player forfeits.
            if (request == null || !request.getClass().getSimpleName().equals("ShowdownActionRequest")) {
                forfeitOnTimeout(session, battle, player, actor);
                return;
            }

            StrongBattleAI ai = new StrongBattleAI(5);
            List<ShowdownActionResponse> responses = new ArrayList<>();
            List<java.util.UUID> switchedInUuids = new ArrayList<>();

            java.lang.reflect.Method getActiveMethod = request.getClass().getMethod("getActive");
            java.lang.reflect.Method getForceSwitchMethod = request.getClass().getMethod("getForceSwitch");

            java.util.List<?> activeMoves = (java.util.List<?>) getActiveMethod.invoke(request);
            java.util.List<Boolean> forceSwitchList = (java.util.List<Boolean>) getForceSwitchMethod.invoke(request);

            int numActive = 1;
            if (activeMoves != null && !activeMoves.isEmpty()) {
                numActive = activeMoves.size();
            } else if (forceSwitchList != null && !forceSwitchList.isEmpty()) {
                numActive = forceSwitchList.size();
            }

            boolean showdownHasForceSwitch = false;
            if (forceSwitchList != null) {
                for (Boolean forceVal : forceSwitchList) {
                    if (forceVal != null && forceVal) {
                        showdownHasForceSwitch = true;
                    }
                }
            }

            // Counted up front but checked only after the responses are built; with no living
            // Pokemon the player forfeits instead of submitting them.
            int aliveCount = 0;
            for (BattlePokemon bp : actor.getPokemonList()) {
                boolean isHealthy = bp.getHealth() > 0 && !bp.getEffectedPokemon().isFainted();
                if (isHealthy) {
                    aliveCount++;
                }
            }

            List<ActiveBattlePokemon> activeBattlePokemon = actor.getActivePokemon();
            BattleSide mySide = actor.getSide();

            for (int i = 0; i < numActive; i++) {
                boolean isForceSwitch = false;
                if (forceSwitchList != null && forceSwitchList.size() > i) {
                    Boolean fs = forceSwitchList.get(i);
                    isForceSwitch = fs != null && fs;
                }

                ShowdownMoveset moveset = null;
                if (activeMoves != null && activeMoves.size() > i) {
                    moveset = (ShowdownMoveset) activeMoves.get(i);
                }

                ActiveBattlePokemon activePoke = null;
                if (activeBattlePokemon != null && activeBattlePokemon.size() > i) {
                    activePoke = activeBattlePokemon.get(i);
                }

                // A slot counts as filled only when its active Pokemon has health above 0 and is
                // not fainted.
                boolean hasPokemonInThisSlot = activePoke != null &&
                        activePoke.getBattlePokemon() != null &&
                        activePoke.getBattlePokemon().getHealth() > 0 &&
                        !activePoke.getBattlePokemon().getEffectedPokemon().isFainted();

                if (isForceSwitch) {
                    boolean switched = false;
                    for (BattlePokemon bp : actor.getPokemonList()) {
                        boolean isHealthy = bp.getHealth() > 0 && !bp.getEffectedPokemon().isFainted();
                        boolean isValid = isHealthy && bp.canBeSentOut() && !bp.isSentOut() &&
                                !switchedInUuids.contains(bp.getUuid());
                        if (isValid) {
                            responses.add(new SwitchActionResponse(bp.getUuid()));
                            switchedInUuids.add(bp.getUuid());
                            switched = true;
                            break;
                        }
                    }
                    // With no candidate left the slot passes; PassActionResponse.INSTANCE is
                    // fetched reflectively here and in every other pass case.
                    if (!switched) {
                        try {
                            Class<?> passResponseClass = Class
                                    .forName("com.cobblemon.mod.common.battles.PassActionResponse");
                            responses.add((ShowdownActionResponse) passResponseClass.getField("INSTANCE").get(null));
                        } catch (Exception e) {
                        }
                    }
                } else if (showdownHasForceSwitch) {
                    try {
                        Class<?> passResponseClass = Class
                                .forName("com.cobblemon.mod.common.battles.PassActionResponse");
                        responses.add((ShowdownActionResponse) passResponseClass.getField("INSTANCE").get(null));
                    } catch (Exception e) {
                    }
                } else if (hasPokemonInThisSlot) {
                    try {
                        // A null AI answer is thrown so the catch below turns the slot into a
                        // pass, the same as an AI failure.
                        ShowdownActionResponse response = ai.choose(activePoke, battle, mySide, moveset, false);
                        if (response == null) {
                            throw new Exception("IA retornou Nulo");
                        }

                        // Avoid sending the same Pokemon in for two slots
                        if (response.getClass().getSimpleName().equals("SwitchActionResponse")) {
                            // The switch target is read reflectively through getPokemonUUID; a
                            // repeated target becomes a pass, a new one is recorded for later
                            // slots.
                            java.lang.reflect.Method getPokeUuidMethod = response.getClass().getMethod("getPokemonUUID");
                            java.util.UUID switchUuid = (java.util.UUID) getPokeUuidMethod.invoke(response);
                            if (switchedInUuids.contains(switchUuid)) {
                                try {
                                    Class<?> passResponseClass = Class
                                            .forName("com.cobblemon.mod.common.battles.PassActionResponse");
                                    response = (ShowdownActionResponse) passResponseClass.getField("INSTANCE")
                                            .get(null);
                                } catch (Exception ignored) {
                                }
                            } else {
                                switchedInUuids.add(switchUuid);
                            }
                        }

                        responses.add(response);
                    } catch (Exception e) {
                        try {
                            Class<?> passResponseClass = Class
                                    .forName("com.cobblemon.mod.common.battles.PassActionResponse");
                            responses.add((ShowdownActionResponse) passResponseClass.getField("INSTANCE").get(null));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    try {
                        Class<?> passResponseClass = Class
                                .forName("com.cobblemon.mod.common.battles.PassActionResponse");
                        responses.add((ShowdownActionResponse) passResponseClass.getField("INSTANCE").get(null));
                    } catch (Exception e) {
                    }
                }
            }

            if (aliveCount == 0) {
                forfeitOnTimeout(session, battle, player, actor);
                return;
            }

            boolean success = false;

            // success stays false only when the first submission and all three Struggle retries
            // throw, which ends in a forfeit.
            try {
                actor.setActionResponses(responses);
                success = true;
            } catch (Exception e1) {
                // Retry with moves replaced by Struggle aimed at each opposing slot
                String sidePrefix = "p2";
                try {
                    // The target prefix names the opposing side: an actor on side 1 aims at p2a,
                    // p2b, p2c in turn, any other actor at p1a, p1b, p1c; p2 is kept if the
                    // comparison throws. Switches and passes are carried over unchanged.
                    sidePrefix = actor.getSide().equals(battle.getSide1()) ? "p2" : "p1";
                } catch (Exception ex) {
                }
                String[] suffixes = { "a", "b", "c" };

                for (String suffix : suffixes) {
                    if (success)
                        break;
                    try {
                        List<ShowdownActionResponse> fallbackResponses = new ArrayList<>();
                        for (ShowdownActionResponse r : responses) {
                            String type = r.getClass().getSimpleName();
                            if (type.equals("MoveActionResponse")) {
                                fallbackResponses
                                        .add(new MoveActionResponse("struggle", sidePrefix + suffix, null));
                            } else {
                                fallbackResponses.add(r);
                            }
                        }
                        actor.setActionResponses(fallbackResponses);
                        success = true;
                    } catch (Exception ignored) {
                    }
                }
            }

            if (!success) {
                forfeitOnTimeout(session, battle, player, actor);
            }
        } catch (Exception e) {
            // Any other failure while building responses also forfeits.
            forfeitOnTimeout(session, battle, player, actor);
        }
    }

    /**
     * Colour names are upper-cased with Locale.ROOT, so case mapping does not vary with the
     * server's default locale, and looked up through class_124.method_533; an unknown name falls
     * back to class_124.field_1068. The title also gets class_124.field_1067, and an empty
     * subtitle is never sent.
     */
    private void sendTitle(class_3222 player, String title, String titleColor,
            String subtitle, String subtitleColor) {
        if (player.field_13987 != null) {
            class_124 titleFormat = class_124.method_533(titleColor.toUpperCase(java.util.Locale.ROOT));
            if (titleFormat == null)
                titleFormat = class_124.field_1068;
            class_5250 t = class_2561.method_43470(title).method_27695(titleFormat, class_124.field_1067);
            player.field_13987.method_14364(new class_5904(t));

            if (!subtitle.isEmpty()) {
                class_124 subtitleFormat = class_124.method_533(subtitleColor.toUpperCase(java.util.Locale.ROOT));
                if (subtitleFormat == null)
                    subtitleFormat = class_124.field_1068;
                class_5250 s = class_2561.method_43470(subtitle).method_27692(subtitleFormat);
                player.field_13987.method_14364(new class_5903(s));
            }
        }
    }

    /**
     * Announces the timeout to both players, clears the loser's timers and records the forfeit
     * before submitting it; if submission throws, the session is still marked forfeited.
     */
    private void forfeitOnTimeout(BattleSession session, PokemonBattle battle, class_3222 loser,
            PlayerBattleActor loserActor) {
        class_3222 winner = session.getOpponent(loser);
        sendTitle(loser,
                BattleLang.translate("battle.timer.title_wo"),
                "dark_red",
                BattleLang.translate("battle.timer.subtitle_wo"),
                "red");
        loser.method_7353(
                BattleLang.toText(loser.method_5682(), "battle.timer.wo_loser"), false);
        if (winner != null) {
            winner.method_7353(
                    BattleLang.toText(winner.method_5682(),
                            "battle.timer.wo_winner", loser.method_5477().getString()),
                    false);
        }
        session.clearTimerState(loser);
        session.setForfeited(loser);
        try {
            loserActor.setActionResponses(List.of(new com.cobblemon.mod.common.battles.ForfeitActionResponse()));
        } catch (Exception e) {
        }
    }

    /**
     * Reports the player's current timer to the client as whole seconds plus a mode. Example:
     * grace deadline 1600 at tick 1590 gives ceil(10 / 20) = 1 second in mode 0. With nothing to
     * choose the configured action seconds go out in mode 3; with a pending choice but no deadline
     * yet, 0 seconds in mode 1.
     */
    private void sendTimerSync(BattleSession session, PokemonBattle battle, class_3222 player, int actionTimerSeconds, long now) {
        if (player == null || player.field_13987 == null) return;

        PlayerBattleActor playerActor = findPlayerActor(battle, player);
        boolean noAction = playerActor == null || !playerActor.getMustChoose() || playerActor.getRequest() == null;

        // Modes: 0 = AFK grace, 1 = action timer, 2 = autopilot, 3 = nothing to choose
        int mode = 1;
        int seconds = actionTimerSeconds;

        if (noAction) {
            mode = 3;
        } else {
            long afkDeadline = session.getAfkDeadline(player);
            long actionDeadline = session.getActionDeadline(player);

            if (afkDeadline > 0) {
                mode = 0;
                seconds = (int) Math.ceil((afkDeadline - now) / 20.0);
            } else if (actionDeadline > 0) {
                mode = session.isAutopilot(player) ? 2 : 1;
                seconds = (int) Math.ceil((actionDeadline - now) / 20.0);
            } else {
                mode = 1;
                seconds = 0;
            }
        }

        try {
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, new cobblemon.battlehub.network.SyncBattleTimerPacket(seconds, mode));
        } catch (Exception ignored) {}
    }

    private void forfeitMutualTimeout(BattleSession session, PokemonBattle battle, class_3222 p1, class_3222 p2) {
        if (p1 == null || p2 == null) {
            return;
        }
        p1.method_7353(BattleLang.toText(p1.method_5682(), "battle.timer.mutual_wo"), false);
        p2.method_7353(BattleLang.toText(p2.method_5682(), "battle.timer.mutual_wo"), false);
        
        try {
            if (session.isRanked()) {
                PlayerStatsManager.getInstance().recordRankedAfkResult(p1, p2, session.getLadder(), session.getTeamSnapshot(p1), session.getTeamSnapshot(p2));
            } else {
                PlayerStatsManager.getInstance().recordCasualMatch(p1, p2, session.getTeamSnapshot(p1), session.getTeamSnapshot(p2));
            }
        } catch (Exception ignored) {}
        
        session.clearTimerState(p1);
        session.clearTimerState(p2);
        session.setFinished(true);
        
        PlayerBattleActor actor1 = findPlayerActor(battle, p1);
        PlayerBattleActor actor2 = findPlayerActor(battle, p2);
        boolean processedForfeit = false;
        if (actor1 != null) {
            try {
                actor1.setActionResponses(List.of(new com.cobblemon.mod.common.battles.ForfeitActionResponse()));
                processedForfeit = true;
            } catch (Exception ignored) {}
        }
        if (actor2 != null) {
            try {
                actor2.setActionResponses(List.of(new com.cobblemon.mod.common.battles.ForfeitActionResponse()));
            } catch (Exception ignored) {}
        }
        if (!processedForfeit) {
            endBattle(session.getId());
        }
    }

    /**
     * Linear scan of the battle's actors matching a player actor by UUID; returns null when the
     * player has no player actor in that battle.
     */
    private PlayerBattleActor findPlayerActor(PokemonBattle battle, class_3222 player) {
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor playerActor) {
                if (player.method_5667().equals(playerActor.getUuid())) {
                    return playerActor;
                }
            }
        }
        return null;
    }

    /**
     * Snapshots each party Pokemon for the session. Each optional field is guarded on its own, so
     * a failure leaves that field as an empty string or list instead of dropping the Pokemon,
     * while a failure reading the species id or name propagates to createLadderBattle, which ends
     * the session.
     */
    private List<BattleSession.PokemonEntry> buildPokemonEntries(class_3222 player, Ladder ladder) {
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        List<BattleSession.PokemonEntry> entries = new ArrayList<>();

        for (Pokemon pokemon : party) {
            // Aspects are appended space-separated: a species with aspects x and y yields its id,
            // a space and x, then a space and y.
            String speciesId = pokemon.getSpecies().getResourceIdentifier().toString();
            try {
                for (String aspect : pokemon.getAspects()) {
                    speciesId += " " + aspect;
                }
            } catch (Exception ignored) {
            }

            String englishSpeciesName = pokemon.getSpecies().getName();

            String abilityName = "";
            try {
                Object ability = pokemon.getAbility().getDisplayName();
                abilityName = formatDisplayName(ability instanceof class_2561
                        ? ((class_2561) ability).getString()
                        : String.valueOf(ability));
            } catch (Exception ignored) {
            }

            String itemId = "";
            try {
                class_1799 held = pokemon.heldItem();
                if (held != null && !held.method_7960()) {
                    itemId = class_7923.field_41178.method_10221(held.method_7909()).toString();
                }
            } catch (Exception ignored) {
            }

            List<String> types = new ArrayList<>();
            try {
                types.add(pokemon.getSpecies().getPrimaryType().getName());
                if (pokemon.getSpecies().getSecondaryType() != null) {
                    types.add(pokemon.getSpecies().getSecondaryType().getName());
                }
            } catch (Exception ignored) {
            }

            List<String> moves = new ArrayList<>();
            try {
                pokemon.getMoveSet().getMoves().forEach(move -> moves.add(move.getDisplayName().getString()));
            } catch (Exception ignored) {
            }

            String natureName = "";
            try {
                Object nature = pokemon.getNature().getDisplayName();
                natureName = formatDisplayName(nature instanceof class_2561
                        ? ((class_2561) nature).getString()
                        : String.valueOf(nature));
            } catch (Exception ignored) {
            }

            // A ladder with a positive adjust level overrides every Pokemon's level; example: an
            // adjust level of 50 reports all entries at level 50, while 0 keeps each Pokemon's own
            // level.
            int level = (ladder != null && ladder.getAdjustLevel() > 0) ? ladder.getAdjustLevel()
                    : pokemon.getLevel();

            entries.add(new BattleSession.PokemonEntry(speciesId, englishSpeciesName, abilityName, itemId,
                    types, moves, natureName, level));
        }

        return entries;
    }

    /**
     * Does nothing unless the session is active, has no battle yet, is not already starting and
     * reports ready. A session without a deadline gets one equal to the current tick before
     * performStart runs; an existing deadline, such as the 600-tick one from createLadderBattle,
     * is left unchanged.
     */
    public void startBattle(BattleSession session) {
        if (session == null || !session.isActive()) {
            return;
        }
        if (session.getBattleId() != null) {
            return;
        }
        if (session.isStarting()) {
            return;
        }
        if (!session.isReadyToStart()) {
            return;
        }

        if (!session.hasDeadline()) {
            long waitStart = session.getPlayer1().method_5682().method_3780();
            session.setDeadline(waitStart);
        }

        performStart(session);
    }

    /**
     * The starting flag is held across the pvp1v1 call so onBattleStarted cannot cancel
     * mid-build. It is cleared on every exit path.
     */
    private void performStart(BattleSession session) {
        // The conflict check runs after prepareStart and normally sees a null battle id, so any
        // registered battle either player is in counts as a conflict and cancels the session. On
        // success the Cobblemon battle id and a start deadline 120 ticks ahead are stored; an
        // error result notifies both players, and every other outcome, including an exception or
        // an unrecognised result, ends the session.
        session.prepareStart();
        if (hasBattleConflict(session)) {
            cancelOnConflict(session);
            return;
        }

        // Sessions without a ladder use Ladder.defaultQuick() for the battle format.
        Ladder ladder = session.getLadder() != null ? session.getLadder() : Ladder.defaultQuick();
        UUID leadUuid1 = resolveLeadPokemon(session, session.getPlayer1());
        UUID leadUuid2 = resolveLeadPokemon(session, session.getPlayer2());

        // Party order is arranged after the leads are resolved and before the format is built and
        // pvp1v1 is called.
        sortPartyForBattle(session, session.getPlayer1());
        sortPartyForBattle(session, session.getPlayer2());

        BattleFormat format = ladder.createBattleFormat();

        try {
            session.setStarting(true);
            BattleStartResult result = BattleBuilder.INSTANCE.pvp1v1(
                    session.getPlayer1(), session.getPlayer2(), leadUuid1, leadUuid2,
                    format, false, true, player -> PlayerExtensionsKt.party(player));
            if (result instanceof ErroredBattleStart errorStart) {
                notifyStartErrors(session, ladder, errorStart);
                session.setStarting(false);
                endBattle(session.getId());
                return;
            }
            if (result instanceof SuccessfulBattleStart success) {
                session.setBattleId(success.getBattle().getBattleId());
                long startDeadline = session.getPlayer1().method_5682().method_3780()
                        + START_TIMEOUT_TICKS;
                session.setStartDeadline(startDeadline);
                session.setStarting(false);
                return;
            }
            session.setStarting(false);
            endBattle(session.getId());
        } catch (Exception e) {
            session.setStarting(false);
            endBattle(session.getId());
        }
    }

    /**
     * Reorders a player's party so the chosen Pokemon fill slots 0, 1, 2 and on in their chosen
     * order, through a party swap(int, int) method found reflectively. It changes nothing when
     * fewer UUIDs were chosen than the required party size, when no such method exists, or on any
     * exception; a single failed swap is ignored. Example: chosen [C, A, B] in party [A, B, C]:
     * swap(0, 2) gives [C, B, A], swap(1, 2) gives [C, A, B], and B is already in slot 2.
     */
    @SuppressWarnings("unchecked")
    private void sortPartyForBattle(BattleSession session, class_3222 player) {
        try {
            List<UUID> leadUuids = session.getLeadUuids(player);
            int teamSize = session.getRequiredPartySize();
            if (leadUuids.isEmpty() || leadUuids.size() < teamSize) {
                return;
            }

            @SuppressWarnings("unchecked")
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

            // The party's swap(int, int) is looked up reflectively
            java.lang.reflect.Method swapMethod = null;
            for (java.lang.reflect.Method m : party.getClass().getMethods()) {
                if (m.getName().equals("swap") && m.getParameterCount() == 2) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p[0] == int.class && p[1] == int.class) {
                        swapMethod = m;
                        break;
                    }
                }
            }

            if (swapMethod == null) {
                return;
            }

            final java.lang.reflect.Method finalSwapMethod = swapMethod;
            java.util.function.BiConsumer<Integer, Integer> swapPokemon = (slot, otherSlot) -> {
                try {
                    finalSwapMethod.invoke(party, slot, otherSlot);
                } catch (Exception ignored) {
                }
            };

            // Move each chosen Pokemon into the slot matching its order
            for (int i = 0; i < leadUuids.size(); i++) {
                UUID targetUuid = leadUuids.get(i);

                int currentIdx = -1;
                // Only slots 0 to 5 are searched; a chosen UUID not found there is skipped.
                for (int j = 0; j < 6; j++) {
                    Pokemon pk = party.get(j);
                    if (pk != null && targetUuid.equals(pk.getUuid())) {
                        currentIdx = j;
                        break;
                    }
                }

                if (currentIdx >= 0 && currentIdx != i) {
                    swapPokemon.accept(i, currentIdx);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the stalled battle in the registry, tells both players initialisation failed, then
     * ends the session; a failing close does not stop the rest.
     */
    private void abortBattle(BattleSession session, PokemonBattle battle) {
        session.refreshActivity();
        try {
            BattleRegistry.closeBattle(battle);
        } catch (Exception ignored) {
        }
        session.getPlayer1()
                .method_7353(BattleLang.toText(session.getPlayer1().method_5682(), "battle.init.failed"),
                        false);
        session.getPlayer2()
                .method_7353(BattleLang.toText(session.getPlayer2().method_5682(), "battle.init.failed"),
                        false);
        endBattle(session.getId());
    }

    /**
     * Each error is rendered separately for each player through getMessageFor, so both receive
     * every error in their own form.
     */
    private void notifyStartErrors(BattleSession session, Ladder ladder, ErroredBattleStart errors) {
        for (BattleStartError error : errors.getErrors()) {
            session.getPlayer1().method_7353(
                    error.getMessageFor(session.getPlayer1()), false);
            session.getPlayer2().method_7353(
                    error.getMessageFor(session.getPlayer2()), false);
        }
    }

    /**
     * Any battle start outside the starting phase cancels the session, except a UUID equal to
     * the battle's own id. Players who were not in conflict are requeued.
     */
    public boolean onBattleStarted(class_3222 player, UUID startedBattleId) {
        // True means this call cancelled the session through cancelBattle; every early exit
        // returns false, including for a player with no session or an inactive one.
        BattleSession session = getBattleOfPlayer(player);
        if (session == null || !session.isActive()) {
            return false;
        }
        if (session.getBattleId() != null && session.getBattleId().equals(startedBattleId)) {
            return false;
        }
        if (session.isStarting()) {
            return false;
        }
        cancelBattle(session, player);
        return true;
    }

    /**
     * A player is in conflict when BattleRegistry lists a battle for them whose id differs from
     * the session's; before a battle id is recorded, any registered battle counts.
     */
    private boolean hasBattleConflict(BattleSession session) {
        PokemonBattle b1 = BattleRegistry.getBattleByParticipatingPlayer(session.getPlayer1());
        if (b1 != null && !b1.getBattleId().equals(session.getBattleId())) {
            return true;
        }
        PokemonBattle b2 = BattleRegistry.getBattleByParticipatingPlayer(session.getPlayer2());
        return b2 != null && !b2.getBattleId().equals(session.getBattleId());
    }

    /**
     * Picks player1 as the trigger when player1 is in a registered battle, else player2 when
     * player2 is, else null.
     */
    private void cancelOnConflict(BattleSession session) {
        boolean p1Conflict = BattleRegistry.getBattleByParticipatingPlayer(session.getPlayer1()) != null;
        boolean p2Conflict = BattleRegistry.getBattleByParticipatingPlayer(session.getPlayer2()) != null;

        class_3222 triggerPlayer = p1Conflict ? session.getPlayer1() : (p2Conflict ? session.getPlayer2() : null);
        cancelBattle(session, triggerPlayer);
    }

    /**
     * The ladder, requeue flag and both conflict flags are read before endBattle, so they reflect
     * the state when cancelling began. A player in another battle is told they caused the cancel
     * and is not requeued; a player who is not is told the opponent did and, for a requeueable
     * session with a ladder, is put back in the queue. If neither is in conflict, both get the
     * opponent message.
     */
    private void cancelBattle(BattleSession session, class_3222 triggerPlayer) {
        class_3222 player1 = session.getPlayer1();
        class_3222 player2 = session.getPlayer2();
        Ladder ladder = session.getLadder();
        boolean requeue = session.isRequeueable();

        boolean p1Conflict = BattleRegistry.getBattleByParticipatingPlayer(player1) != null;
        boolean p2Conflict = BattleRegistry.getBattleByParticipatingPlayer(player2) != null;

        endBattle(session.getId());

        if (p1Conflict) {
            player1.method_7353(
                    BattleLang.toText(player1.method_5682(),
                            "battle.cancel.self_conflict"),
                    false);
        }
        if (p2Conflict) {
            player2.method_7353(
                    BattleLang.toText(player2.method_5682(),
                            "battle.cancel.self_conflict"),
                    false);
        }

        if (!p1Conflict) {
            player1.method_7353(
                    BattleLang.toText(player1.method_5682(),
                            "battle.cancel.opp_conflict"),
                    false);
            if (requeue && ladder != null) {
                QueueManager.getInstance().enqueueWithMessage(player1, ladder,
                        String.format(BattleLang.translate("battle.cancel.requeue"), ladder.getDisplayName()));
            }
        }

        if (!p2Conflict) {
            player2.method_7353(
                    BattleLang.toText(player2.method_5682(),
                            "battle.cancel.opp_conflict"),
                    false);
            if (requeue && ladder != null) {
                QueueManager.getInstance().enqueueWithMessage(player2, ladder,
                        String.format(BattleLang.translate("battle.cancel.requeue"), ladder.getDisplayName()));
            }
        }
    }

    /**
     * Sends each player the same transition data from its own side: its own name, UUID, team and
     * rating first, the opponent's second. Ratings are looked up only for ranked ladders and stay
     * 0 when no stats exist; a missing ladder reports the battle type "singles".
     */
    private void sendTransitionPackets(BattleSession session) {
        class_3222 p1 = session.getPlayer1();
        class_3222 p2 = session.getPlayer2();
        Ladder ladder = session.getLadder();

        List<cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload> p1Entries = buildPokemonEntryPayloads(
                p1, ladder);
        List<cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload> p2Entries = buildPokemonEntryPayloads(
                p2, ladder);
        String battleTypeId = ladder != null ? ladder.getBattleTypeId() : "singles";

        int ratingP1 = 0;
        int ratingP2 = 0;
        if (ladder != null && ladder.isRanked()) {
            PlayerStats statsP1 = PlayerStatsManager.getInstance().findStats(p1.method_5667());
            PlayerStats statsP2 = PlayerStatsManager.getInstance().findStats(p2.method_5667());
            if (statsP1 != null)
                ratingP1 = statsP1.getRankedRating(ladder.getId());
            if (statsP2 != null)
                ratingP2 = statsP2.getRankedRating(ladder.getId());
        }

        int actionSeconds = ServerConfig.getInstance().getActionTimerSeconds();
        int afkExtension = ServerConfig.getInstance().getAfkExtensionSeconds();
        int autopilotActionSeconds = ServerConfig.getInstance().getAutopilotActionSeconds();

        SafePacketSender.send(p1,
                new cobblemon.battlehub.network.ArenaBattleTransitionPacket(
                        p1.method_5477().getString(),
                        p1.method_5667().toString(),
                        p2.method_5477().getString(),
                        p2.method_5667().toString(),
                        p1Entries,
                        p2Entries,
                        BATTLE_TIMEOUT_TICKS,
                        battleTypeId,
                        ratingP1,
                        ratingP2,
                        actionSeconds,
                        afkExtension,
                        autopilotActionSeconds));

        SafePacketSender.send(p2,
                new cobblemon.battlehub.network.ArenaBattleTransitionPacket(
                        p2.method_5477().getString(),
                        p2.method_5667().toString(),
                        p1.method_5477().getString(),
                        p1.method_5667().toString(),
                        p2Entries,
                        p1Entries,
                        BATTLE_TIMEOUT_TICKS,
                        battleTypeId,
                        ratingP2,
                        ratingP1,
                        actionSeconds,
                        afkExtension,
                        autopilotActionSeconds));
    }

    /**
     * Same field extraction as buildPokemonEntries, but each Pokemon sits in its own try, so one
     * that fails entirely, including on its species, is left out of the payload instead of
     * aborting the packet.
     */
    private List<cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload> buildPokemonEntryPayloads(
            class_3222 player, Ladder ladder) {
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        List<cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload> entries = new ArrayList<>();

        for (Pokemon pokemon : party) {
            try {
                String speciesId = pokemon.getSpecies().getResourceIdentifier().toString();
                try {
                    for (String aspect : pokemon.getAspects()) {
                        speciesId += " " + aspect;
                    }
                } catch (Exception ignored) {
                }

                String englishSpeciesName = pokemon.getSpecies().getName();

                String abilityName = "";
                try {
                    Object ability = pokemon.getAbility().getDisplayName();
                    abilityName = formatDisplayName(ability instanceof class_2561
                            ? ((class_2561) ability).getString()
                            : String.valueOf(ability));
                } catch (Exception ignored) {
                }

                String itemId = "";
                try {
                    class_1799 held = pokemon.heldItem();
                    if (held != null && !held.method_7960()) {
                        itemId = class_7923.field_41178.method_10221(held.method_7909()).toString();
                    }
                } catch (Exception ignored) {
                }

                List<String> types = new ArrayList<>();
                try {
                    types.add(pokemon.getSpecies().getPrimaryType().getName());
                    if (pokemon.getSpecies().getSecondaryType() != null) {
                        types.add(pokemon.getSpecies().getSecondaryType().getName());
                    }
                } catch (Exception ignored) {
                }

                List<String> moves = new ArrayList<>();
                try {
                    pokemon.getMoveSet().getMoves()
                            .forEach(move -> moves.add(move.getDisplayName().getString()));
                } catch (Exception ignored) {
                }

                String natureName = "";
                try {
                    Object nature = pokemon.getNature().getDisplayName();
                    natureName = formatDisplayName(nature instanceof class_2561
                            ? ((class_2561) nature).getString()
                            : String.valueOf(nature));
                } catch (Exception ignored) {
                }

                int level = (ladder != null && ladder.getAdjustLevel() > 0) ? ladder.getAdjustLevel()
                        : pokemon.getLevel();

                entries.add(new cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload(
                        speciesId,
                        englishSpeciesName,
                        abilityName,
                        itemId,
                        types,
                        moves,
                        natureName,
                        level));
            } catch (Exception ignored) {
            }
        }
        return entries;
    }

    /**
     * Returns null for an empty party, which pvp1v1 then receives as that player's lead.
     */
    private UUID firstPokemonUuid(class_3222 player) {
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        return party.isEmpty() ? null : party.get(0).getUuid();
    }

    /**
     * A chosen lead is kept only while it is still in the party; otherwise, or when none was
     * chosen, the first party Pokemon leads.
     */
    private UUID resolveLeadPokemon(BattleSession session, class_3222 player) {
        UUID leadUuid = session.getLeadUuid(player);
        if (leadUuid == null) {
            return firstPokemonUuid(player);
        }
        List<Pokemon> party = TeamValidator.getPartyPokemon(player);
        for (Pokemon pokemon : party) {
            if (leadUuid.equals(pokemon.getUuid())) {
                return leadUuid;
            }
        }
        return firstPokemonUuid(player);
    }

    /**
     * Turns a key or name into title-cased words. The part after the last dot is kept unless that
     * dot is the first or last character; underscores and hyphens become spaces, empty pieces are
     * dropped and only the first letter of each word is raised. Example: "x.y.swift_swim" becomes
     * "Swift Swim", "tail." becomes "Tail.", and null or blank gives "".
     */
    private static String formatDisplayName(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        int idx = raw.lastIndexOf('.');
        String name = (idx > 0 && idx < raw.length() - 1) ? raw.substring(idx + 1) : raw;
        name = name.replace('_', ' ');
        name = name.replace('-', ' ');
        StringBuilder sb = new StringBuilder();
        for (String p : name.split(" ")) {
            if (p.isEmpty())
                continue;
            if (!sb.isEmpty())
                sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }
}
