/*
 * Holds the client's arena-battle state in static fields: syncFromServer sets the countdown,
 * markTransitionStarted opens a grace period counted in ticks, and tick() counts it down and
 * clears the active flag once no Cobblemon client battle exists and the grace has run out. A
 * timerPhase of 3 means no countdown is shown.
 */
package cobblemon.battlehub.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

public final class BattleClientState {

    private BattleClientState() {}

    private static int pendingTransitionTicks = 0;
    private static boolean arenaBattleActive = false;
    private static long battleStartTimeMs = 0L;

    public static int displaySeconds = 30;
    public static int timerPhase = 3;
    private static long lastSyncTimeMs = 0L;

    public static void syncFromServer(int remaining, int phase) {
        // Phase -1 ends the arena battle state but leaves displaySeconds and timerPhase as they
        // were.
        if (phase == -1) {
            arenaBattleActive = false;
            pendingTransitionTicks = 0;
            return;
        }
        displaySeconds = remaining;
        timerPhase = phase;
        lastSyncTimeMs = System.currentTimeMillis();
    }

    public static int getSmoothSeconds() {
        if (timerPhase == 3) return 0;
        long elapsed = System.currentTimeMillis() - lastSyncTimeMs;
        // Counts down locally between syncs: 30 seconds synced 4.5 s ago gives 30 - 4 = 26, never
        // below 0.
        return Math.max(0, displaySeconds - (int) (elapsed / 1000));
    }

    public static void markTransitionStarted(int timeoutTicks, int actionSeconds, int afkExtensionSeconds, int autopilotActionSeconds) {
        // At least 40 ticks of grace: a timeout of 10 ticks gives 40, one of 100 gives 120.
        pendingTransitionTicks = Math.max(40, timeoutTicks + 20);
        arenaBattleActive = true;
        battleStartTimeMs = System.currentTimeMillis();
        timerPhase = 3;
    }

    public static void forceActivateArenaBattle() {
        arenaBattleActive = true;
        if (battleStartTimeMs == 0) {
            battleStartTimeMs = System.currentTimeMillis();
        }
        pendingTransitionTicks = Math.max(pendingTransitionTicks, 20);
    }

    public static void tick() {
        if (pendingTransitionTicks > 0) {
            pendingTransitionTicks = pendingTransitionTicks - 1;
        }
        ClientBattle currentBattle = CobblemonClient.INSTANCE.getBattle();
        if (currentBattle != null && pendingTransitionTicks > 0) {
            // Once a client battle exists the grace is dropped, so the flag clears on the first
            // tick after that battle ends.
            pendingTransitionTicks = 0;
        }
        if (arenaBattleActive && currentBattle == null && pendingTransitionTicks <= 0) {
            arenaBattleActive = false;
            timerPhase = 3;
        }
    }

    public static boolean isArenaBattleActive() {
        return arenaBattleActive;
    }

    public static long getBattleDurationMs() {
        if (!arenaBattleActive || battleStartTimeMs == 0) {
            return 0L;
        }
        return System.currentTimeMillis() - battleStartTimeMs;
    }

    public static boolean hasPendingTransition() {
        return pendingTransitionTicks > 0;
    }
}
