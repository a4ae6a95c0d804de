/*
 * Changes how Dynamax-like Pokémon are drawn while an arena battle is active on the client: one
 * hook halves their scale after the normal scale step, and the other shifts their render origin
 * before drawing. A Pokémon counts as Dynamax when any of its aspect strings contains dynamax,
 * gigantamax, gmax or dmax, and each hook repeats that test on its own. The shift is a fixed 4
 * units on the local Z axis plus a sideways offset from its battle slot, rotated by an angle taken
 * from the entity.
 */
package cobblemon.battlehub.mixin.client;

import cobblemon.battlehub.client.BattleClientState;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Visibility Control — Shrink Dynamax para 50% do tamanho normal.
 * Não esconde o Pokémon. Dynamax Full desloca o Pokémon conforme sua posição em campo.
 * Inativo fora de batalhas de arena.
 */
@Mixin(PokemonRenderer.class)
public class PokemonRendererMixin {

    /**
     * Injected at TAIL, so the halving multiplies whatever scale the renderer already applied; for
     * example, a 2.0 scale becomes 1.0.
     */
    @Inject(method = "scale", at = @At("TAIL"), remap = false)
    private void arena_shrinkDynamax(PokemonEntity entity, class_4587 matrices, float deltaTick, CallbackInfo ci) {
        if (!BattleClientState.isArenaBattleActive()) return;

        boolean isDynamax = false;
        Set<String> aspects = entity.getPokemon().getAspects();
        for (String aspect : aspects) {
            if (aspect.contains("dynamax") || aspect.contains("gigantamax") || aspect.contains("gmax") || aspect.contains("dmax")) {
                isDynamax = true;
                break;
            }
        }

        if (isDynamax) {
            matrices.method_22905(0.5F, 0.5F, 0.5F);
        }
    }

    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private void arena_moveDynamaxFull(PokemonEntity entity, float entityYaw, float partialTicks, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (!BattleClientState.isArenaBattleActive()) return;
        boolean isDynamax = false;
        Set<String> aspects = entity.getPokemon().getAspects();
        for (String aspect : aspects) {
            if (aspect.contains("dynamax") || aspect.contains("gigantamax") || aspect.contains("gmax") || aspect.contains("dmax")) {
                isDynamax = true;
                break;
            }
        }
        
        if (!isDynamax) return;
        
        // Local offsets before rotation: X is sideways from the slot, Z stays 4; with no matching
        // slot, X stays 0.
        float redistX = 0.0F;
        float redistZ = 4.0F;

        // Any exception while reading battle state is swallowed, leaving the default offsets in
        // place.
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle != null) {
                for (ClientBattleSide side : battle.getSides()) {
                    for (ClientBattleActor actor : side.getActors()) {
                        List<ActiveClientBattlePokemon> activePoke = actor.getActivePokemon();
                        int count = activePoke.size();
                        // Counts occupied slots so that a lone survivor of a multi-slot actor is
                        // centered instead of keeping its side offset.
                        int activeCount = 0;
                        for (var ap : activePoke) {
                            if (ap.getBattlePokemon() != null) activeCount++;
                        }
                        for (int i = 0; i < count; i++) {
                            var active = activePoke.get(i);
                            if (active.getBattlePokemon() != null && active.getBattlePokemon().getUuid().equals(entity.method_5667())) {
                                // Se só resta um Pokémon do ator em campo, mantemos ele centralizado (posição 0)
                                if (activeCount <= 1) {
                                    redistX = 0.0F;
                                } else {
                                    // Slot index maps to a side offset: doubles use -4 and 4,
                                    // triples use -4, 0 and 4; any other slot count leaves X at 0.
                                    if (count == 2) {
                                        if (i == 0) redistX = -4.0F;
                                        else if (i == 1) redistX = 4.0F;
                                    } else if (count == 3) {
                                        if (i == 0) redistX = -4.0F;
                                        else if (i == 1) redistX = 0.0F;
                                        else if (i == 2) redistX = 4.0F;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // Converts 180 minus the entity's angle to radians; an angle of 180 gives 0, so cos is 1,
        // sin is 0, and the local offset passes through unchanged.
        float yawRad = (180.0F - entity.method_43078()) * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yawRad);
        float sinYaw = (float) Math.sin(yawRad);
        
        // A 2D rotation of (redistX, redistZ). With an angle of 90, cos is 0 and sin is 1, so a
        // centered offset (0, 4) becomes (4, 0).
        float globalX = redistX * cosYaw + redistZ * sinYaw;
        float globalZ = -redistX * sinYaw + redistZ * cosYaw;

        // Translating the pose stack at HEAD moves everything this render call draws afterwards.
        matrices.method_46416(globalX, 0.0F, globalZ);
    }
}
