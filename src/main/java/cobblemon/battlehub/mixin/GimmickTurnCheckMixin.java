package cobblemon.battlehub.mixin;

import app.tournament.BattleManager;
import app.tournament.BattleSession;

import cobblemon.battlehub.ladder.Ladder;

import com.cobblemon.mod.common.battles.ShowdownMoveset;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bloqueia o uso de gimmicks no GimmickTurnCheck do Mega Showdown.
 *
 * A trava é nível de ladder: se a ladder da partida do jogador proíbe
 * mega/dyna/tera/z, o gimmick correspondente é negado aqui. Jogadores sem
 * partida ou sem ladder não são afetados.
 */
@Mixin(targets = "com/github/yajatkaul/mega_showdown/gimmick/GimmickTurnCheck", remap = false)
public class GimmickTurnCheckMixin {

    /**
     * Runs before the original check. Setting a return value cancels the original, so only a
     * ladder denial overrides it and every allowed case falls through to the normal logic.
     */
    @Inject(method = "hasGimmick", at = @At("HEAD"), cancellable = true)
    private static void enforceArenaGimmicks(ShowdownMoveset.Gimmick gimmick, class_1309 livingEntity, CallbackInfoReturnable<Boolean> cir) {
        // Only server players can be tied to a battle session, so any other living entity keeps
        // the original answer.
        if (!(livingEntity instanceof class_3222 player)) return;

        BattleSession session = BattleManager.getInstance().getBattleOfPlayer(player);
        if (session == null) return;

        Ladder ladder = session.getLadder();
        if (ladder == null) return; // defensivo: sem ladder resolvida, não trava nada.

        // Each gimmick has its own ladder flag, and a gimmick without a matching branch is never
        // blocked here.
        if (gimmick == ShowdownMoveset.Gimmick.MEGA_EVOLUTION && !ladder.allowsMega()) {
            cir.setReturnValue(false);
        } else if (gimmick == ShowdownMoveset.Gimmick.DYNAMAX && !ladder.allowsDynamax()) {
            cir.setReturnValue(false);
        } else if (gimmick == ShowdownMoveset.Gimmick.TERASTALLIZATION && !ladder.allowsTera()) {
            cir.setReturnValue(false);
        } else if (gimmick == ShowdownMoveset.Gimmick.Z_POWER && !ladder.allowsZMove()) {
            cir.setReturnValue(false);
        }
    }
}
