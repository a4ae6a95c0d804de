/*
 * Drives a client-side battle camera. Each tick it gathers the Pokémon entities in the current
 * battle and sorts them into the first side (treated as allies) and the second. It turns each one
 * to face the other side, then places a camera marker entity using one of three styles picked by
 * ClientState.cameraStyle. Action cuts begun by triggerActionCam share static timer, cooldown and
 * attacker state with tick, which counts them down and frames the attacker while they run.
 * Positions are smoothed across ticks, and stopCinematicCamera removes the marker, hands the view
 * back to the player and clears cut and smoothing state whenever the camera should not run.
 */
package cobblemon.battlehub.client;

import app.tournament.ActionCamTrigger;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;

/**
 * Overrides the player camera so it doubles as both:
 *  1. A cinematic spectator orbiting all battling Pokémon during battle.
 *  2. An Action-Cam that cuts to the Pokémon passed to {@link #triggerActionCam}.
 */
public final class CinematicCamera {

    // --- State ---
    private static class_1531 clientCameraMarker = null;
    /**
     * Orbit angle in radians, advanced only in orbit mode and kept within one turn;
     * stopCinematicCamera does not reset it, so a restarted orbit resumes where it stopped.
     */
    private static double currentAngle = 0;
    /**
     * Lets tick run outside arena battles; tick clears it once no battle is present, so a later
     * battle starts with it off.
     */
    public static boolean wildBattleCameraEnabled = false;
    public static float buttonScale = 1.0f;
    public static int buttonOffsetX = 9999;
    public static int buttonOffsetY = 10;

    // --- Settings Config ---
    private static final double BASE_RADIUS = 9.0;
    private static final double BASE_HEIGHT = 3.5;
    /**
     * Radians added per tick: a full circle takes 2π / 0.003 ≈ 2094 ticks, about 105 seconds at 20
     * ticks per second.
     */
    private static final double ORBIT_SPEED = 0.003;

    /**
     * Camera position and look point carried between ticks; null means the next tick starts from
     * the raw target with no easing.
     */
    private static class_243 smoothedCameraPos = null;
    private static class_243 smoothedLookTarget = null;

    // --- Action-Cut state ---
    private static int actionTimer = 0;
    /**
     * Ticks left before another cut may start; set to 15 when a cut is accepted and decremented
     * once at the start of each tick.
     */
    private static int actionCooldown = 0;
    private static class_1309 currentAttacker = null;
    /**
     * Either +π/4 or −π/4, added to the cut's angle around the attacker so the camera lands on one
     * side or the other.
     */
    private static double actionAngleOffset = 0;
    private static boolean cutNextFrame = false; // snap camera to action angle immediately

    private CinematicCamera() {}

    /**
     * Starts an action cut on the given entity and snaps the camera to it on the next tick.
     */
    public static void triggerActionCam(class_1309 attacker) {
        // Ignore while a cut is running, unless it is on a different entity
        if (actionTimer > 0 && (currentAttacker == null || currentAttacker.method_5667().equals(attacker.method_5667()))) {
            return;
        }
        // Separately, any call while the cooldown is above zero is dropped, so a different entity
        // can take over a running cut only once the cooldown has run out.
        if (actionCooldown > 0) return;
        // An accepted cut lasts 55 ticks; taking over a running cut restarts the full 55.
        actionTimer       = 55;
        actionCooldown    = 15;
        currentAttacker   = attacker;
        // Random offset tilt so each cut feels different
        actionAngleOffset = (Math.random() > 0.5 ? 1 : -1) * (Math.PI / 4.0);
        cutNextFrame      = true;
    }

    /** Called every client tick while the cinematic camera is active. */
    public static void tick(class_310 mcl) {
        // Every early exit goes through stopCinematicCamera, so the player's view is restored and
        // cut state cleared whenever the camera is off.
        if (!ClientState.cinematicEnabled || ClientState.isSpectating()) {
            stopCinematicCamera(mcl);
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // The battle, the world and the player must all be present before anything below can run.
        if (battle == null || mcl.field_1687 == null || mcl.field_1724 == null) {
            wildBattleCameraEnabled = false;
            stopCinematicCamera(mcl);
            return;
        }

        // Only run during arena battles, or wild battles when enabled
        if (!BattleClientState.isArenaBattleActive() && !wildBattleCameraEnabled) {
            stopCinematicCamera(mcl);
            return;
        }

        // All three lists are rebuilt from scratch each tick, matching entities to this battle by
        // id.
        UUID myBattleId = battle.getBattleId();
        List<class_1297> allPokemon = new ArrayList<>();
        List<class_1297> allyPokemon = new ArrayList<>();
        List<class_1297> opponentPokemon = new ArrayList<>();
        boolean inDynamax = false;

        // Prevent action cam from rapid firing consecutively
        if (actionCooldown > 0) actionCooldown--;

        // A failure while reading sides or aspects is printed, and tick carries on with whatever
        // the lists had gathered by then.
        try {
            List<ClientBattleSide> sides = new ArrayList<>();
            for (ClientBattleSide s : battle.getSides()) sides.add(s);
            // Only the first two sides are read; with fewer sides the missing one is null and its
            // Pokémon end up in neither side list.
            ClientBattleSide side1 = sides.size() > 0 ? sides.get(0) : null;
            ClientBattleSide side2 = sides.size() > 1 ? sides.get(1) : null;

            // Any Pokémon entity with this battle id counts toward the centre even if it matches
            // no active Pokémon on either side; such entities are never rotated below.
            for (class_1297 entity : mcl.field_1687.method_18112()) {
                if (entity instanceof PokemonEntity pe) {
                    UUID eBattleId = pe.getBattleId();
                    if (eBattleId != null && eBattleId.equals(myBattleId)) {
                        allPokemon.add(entity);

                        // Dynamax / G-Max check from aspects
                        for (String aspect : pe.getPokemon().getAspects()) {
                            if (aspect.contains("dynamax") || aspect.contains("gigantamax")
                                    || aspect.contains("gmax") || aspect.contains("dmax")) {
                                inDynamax = true;
                                break;
                            }
                        }

                        // The second side is searched only when no active Pokémon on the first
                        // side carries this entity's id.
                        boolean found = false;
                        // The first side is treated as the ally side
                        if (side1 != null) {
                            for (ClientBattleActor actor : side1.getActors()) {
                                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                                    if (active.getBattlePokemon() != null &&
                                        active.getBattlePokemon().getUuid().equals(pe.method_5667())) {
                                        allyPokemon.add(entity);
                                        found = true;
                                    }
                                }
                            }
                        }
                        if (!found && side2 != null) {
                            for (ClientBattleActor actor : side2.getActors()) {
                                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                                    if (active.getBattlePokemon() != null &&
                                        active.getBattlePokemon().getUuid().equals(pe.method_5667())) {
                                        opponentPokemon.add(entity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Trigger Action Cam API
        ActionCamTrigger.triggerOnMessage(allPokemon, battle);

        // --- Tick down action-cam timer & clear stale attacker ---
        if (actionTimer > 0) {
            actionTimer--;
            // Cancel immediately if attacker has left the battlefield
            if (currentAttacker != null && !currentAttacker.method_5805()) {
                actionTimer = 0; currentAttacker = null;
            }
        } else {
            currentAttacker = null;
        }

        // --- Calculate focal center of every Pokemon in battle ---
        class_243 center;
        // With no battle Pokémon found, the focus falls back to one unit above the player's
        // position.
        if (allPokemon.isEmpty()) center = mcl.field_1724.method_19538().method_1031(0, 1, 0);
        else {
            // Mean position raised by 1: Pokémon at x = 0 and x = 10 give a centre at x = 5, one
            // unit above their average height.
            class_243 sum = class_243.field_1353;
            for (class_1297 p : allPokemon) sum = sum.method_1019(p.method_19538());
            center = sum.method_1021(1.0 / allPokemon.size()).method_1031(0, 1, 0);
        }

        // --- Calculate ally and opponent centers ---
        class_243 allyCenter = center;
        // An empty side leaves its centre at the overall centre; the code below checks the side
        // lists itself before using these centres.
        if (!allyPokemon.isEmpty()) {
            class_243 sum = class_243.field_1353;
            for (class_1297 p : allyPokemon) sum = sum.method_1019(p.method_19538());
            allyCenter = sum.method_1021(1.0 / allyPokemon.size()).method_1031(0, 1, 0);
        }
        class_243 oppCenter = center;
        if (!opponentPokemon.isEmpty()) {
            class_243 sum = class_243.field_1353;
            for (class_1297 p : opponentPokemon) sum = sum.method_1019(p.method_19538());
            oppCenter = sum.method_1021(1.0 / opponentPokemon.size()).method_1031(0, 1, 0);
        }

        // --- CRITICAL: Rotate Pokemon to face the correct target (Minecraft-style) ---
        for (class_1297 e : allPokemon) {
            // Only class_1309 entities are turned; others still count toward the centres.
            if (e instanceof class_1309 livingEntity) {
                boolean isAlly = allyPokemon.contains(e);
                boolean isOpp = opponentPokemon.contains(e);
                
                // Determine who this pokemon should face
                class_243 target = null;
                
                // First check if it's part of an active action
                if (actionTimer > 0 && currentAttacker != null) {
                    boolean attackerIsAlly = allyPokemon.contains(currentAttacker);
                    boolean attackerIsOpp = opponentPokemon.contains(currentAttacker);
                    
                    if (isAlly && attackerIsOpp) {
                        // Ally vs Opp attacking: ally faces opponent
                        target = currentAttacker.method_19538().method_1031(0, currentAttacker.method_17682() * 0.5, 0);
                    } else if (isOpp && attackerIsAlly) {
                        // Opp vs Ally attacking: opponent faces ally
                        target = currentAttacker.method_19538().method_1031(0, currentAttacker.method_17682() * 0.5, 0);
                    }
                }
                
                // If not in action or not part of current action, use basic Combat Logic
                if (target == null) {
                    if (isAlly && !opponentPokemon.isEmpty()) {
                        target = oppCenter;
                    } else if (isOpp && !allyPokemon.isEmpty()) {
                        target = allyCenter;
                    }
                }
                
                // Rotate to face target
                if (target != null) {
                    // atan2 gives the angle from +X in degrees, and subtracting 90 converts it to
                    // yaw, where 0 looks along +Z: a target due +Z (dx 0, dz 1) gives 90 − 90 = 0,
                    // and one due +X (dx 1, dz 0) gives −90. Height differences are ignored.
                    double dx = target.field_1352 - e.method_23317();
                    double dz = target.field_1350 - e.method_23321();
                    float targetYaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                    
                    // Instantly snap the pokemon's rotation so it faces the target
                    livingEntity.method_5847(targetYaw);
                    livingEntity.field_6241 = targetYaw;
                    livingEntity.field_6259 = targetYaw;
                    livingEntity.method_5636(livingEntity.method_36454());
                    livingEntity.field_6283 = livingEntity.method_36454();
                    livingEntity.field_6220 = livingEntity.method_36454();
                }
            }
        }

        // --- Determine Camera Position & Look Target ---
        class_243 finalCamPos;
        class_243 finalLookTarget;

        // Style 1 frames the attacker only while a cut runs; between cuts it falls through to the
        // last branch, the same shot as any style other than 0.
        if (ClientState.cameraStyle == 1 && actionTimer > 0 && currentAttacker != null) {
            // Mode: Action cut, pans from the attacker toward its opponents
            class_243 attackerPos = currentAttacker.method_19538().method_1031(0, currentAttacker.method_17682() * 0.5, 0);
            
            // Find the opponent for this action
            class_243 actionTarget = center;
            if (allyPokemon.contains(currentAttacker) && !opponentPokemon.isEmpty()) {
                actionTarget = oppCenter;
            } else if (opponentPokemon.contains(currentAttacker) && !allyPokemon.isEmpty()) {
                actionTarget = allyCenter;
            }
            
            // progress rises from 0 toward 1 as the timer falls; the first framed tick already has
            // timer 54 (progress ≈ 0.018). The look point slides from the attacker to the other
            // side's centre at 1.5× speed, reaching it once the timer is 18 or lower (progress ≥
            // 2/3).
            double progress = 1.0 - (actionTimer / 55.0);
            finalLookTarget = attackerPos.method_35590(actionTarget, Math.min(1.0, progress * 1.5));

            // The camera circles the attacker at 3.5 units (8 in Dynamax), starting from its
            // method_43078 value plus 90 degrees, shifted ±45 degrees and drifting up to 0.5
            // radians over the cut; its height climbs from 1.5 (5 in Dynamax) to nearly 3.0 (6.5)
            // above the attacker.
            double bodyYaw = currentAttacker.method_43078() + 90.0F;
            double angle   = Math.toRadians(bodyYaw) + actionAngleOffset + (progress * 0.5);
            double radius  = inDynamax ? 8.0 : 3.5;
            double cx = currentAttacker.method_23317() + radius * Math.cos(angle);
            double cz = currentAttacker.method_23321() + radius * Math.sin(angle);
            // Height above the attacker's feet, so the focus stays on the entity rather than the stadium.
            double cy = currentAttacker.method_23318()
                      + (inDynamax ? 5.0 : 1.5)
                      + (progress * 1.5);                          // subtle rise during cut

            finalCamPos = new class_243(cx, cy, cz);

        } else if (ClientState.cameraStyle == 0) {
            // Mode: Orbit
            double orbitRadius = inDynamax ? 16.0 : BASE_RADIUS;
            currentAngle += ORBIT_SPEED;
            if (currentAngle > Math.PI * 2) currentAngle -= Math.PI * 2;

            double cx = center.field_1352 + orbitRadius * Math.cos(currentAngle);
            double cz = center.field_1350 + orbitRadius * Math.sin(currentAngle);
            double cy = center.field_1351 + BASE_HEIGHT
                        + Math.sin(currentAngle * 2.0) * 0.5
                        + (inDynamax ? 6.0 : 0.0);

            finalCamPos = new class_243(cx, cy, cz);
            finalLookTarget = center;
        } else {
            // Mode: Head (Standard "Fly" / "Look" cam)
            double headRadius = inDynamax ? 13.0 : 7.0;
            // Driven by wall-clock time rather than ticks: the swing angle repeats about every 25
            // s (2π × 4 s) and the ±0.3 height wobble about every 12.6 s, around a point 7 units
            // (13 in Dynamax) from the centre.
            double slowTurn = Math.sin(System.currentTimeMillis() / 4000.0) * 0.6; // -0.6 to 0.6 rad offset
            double cx = center.field_1352 + headRadius * Math.cos(slowTurn);
            double cz = center.field_1350 + headRadius * Math.sin(slowTurn);
            double cy = center.field_1351 
                        + 1.2 // Just slightly above standing
                        + Math.cos(System.currentTimeMillis() / 2000.0) * 0.3 
                        + (inDynamax ? 3.0 : 0.0);
            
            finalCamPos = new class_243(cx, cy, cz);
            finalLookTarget = center;
        }

        // --- Smooth Lerp (0.08 for ultra-smooth rolling pans) ---
        if (smoothedCameraPos == null) smoothedCameraPos = finalCamPos;
        if (smoothedLookTarget == null) smoothedLookTarget = finalLookTarget;

        // A fresh cut jumps straight to its framing. Otherwise each tick covers 8% of the
        // remaining camera gap and 15% of the look gap, so after 10 ticks toward a fixed target
        // about 43% and 20% remain (0.92¹⁰ and 0.85¹⁰).
        if (cutNextFrame) {
            smoothedCameraPos = finalCamPos;
            smoothedLookTarget = finalLookTarget;
            cutNextFrame      = false;
        } else {
            smoothedCameraPos = smoothedCameraPos.method_35590(finalCamPos,    0.08);
            smoothedLookTarget = smoothedLookTarget.method_35590(finalLookTarget, 0.15);
        }

        // Must run before the marker is moved, since the marker may be null or stale here.
        ensureCameraMarkerCreated(mcl.field_1687, smoothedCameraPos);

        if (clientCameraMarker != null) {
            clientCameraMarker.method_5814(smoothedCameraPos.field_1352, smoothedCameraPos.field_1351, smoothedCameraPos.field_1350);
            clientCameraMarker.method_5702(class_2183.class_2184.field_9851, smoothedLookTarget);

            // The view and option are switched only when the view is not already on the marker, so
            // this happens once per takeover rather than every tick.
            if (mcl.method_1560() != clientCameraMarker) {
                mcl.method_1504(clientCameraMarker);
                mcl.field_1690.method_31043(class_5498.field_26664);
            }
        }
    }

    /**
     * A new marker is built at the given position and added to the world whenever there is none,
     * it reports method_31481 as true, or it belongs to a different world than the current one.
     */
    private static void ensureCameraMarkerCreated(class_638 world, class_243 startPos) {
        if (clientCameraMarker == null || clientCameraMarker.method_31481() || clientCameraMarker.method_37908() != world) {
            clientCameraMarker = new class_1531(world, startPos.field_1352, startPos.field_1351, startPos.field_1350);
            clientCameraMarker.method_5648(true);
            clientCameraMarker.method_5875(true);
            clientCameraMarker.field_5960 = true;
            world.method_53875(clientCameraMarker);
        }
    }

    /**
     * Repeated calls from tick's early exits only reset fields, because after the first call the
     * marker is null and the view is already on the player; currentAngle and actionAngleOffset are
     * left as they are.
     */
    public static void stopCinematicCamera(class_310 mcl) {
        if (clientCameraMarker != null) {
            clientCameraMarker.method_31472();
            clientCameraMarker = null;
        }
        // Reset state so the next activation starts fresh
        smoothedCameraPos = null;
        smoothedLookTarget = null;
        actionTimer       = 0;
        actionCooldown    = 0;
        cutNextFrame      = false;
        currentAttacker   = null;

        // The view is handed back only if something other than the player holds it, with the same
        // option value that tick applies when it takes the view.
        if (mcl.field_1724 != null && mcl.method_1560() != mcl.field_1724) {
            mcl.method_1504(mcl.field_1724);
            mcl.field_1690.method_31043(class_5498.field_26664);
        }
    }
}
