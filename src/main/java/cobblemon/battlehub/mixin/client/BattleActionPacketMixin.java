/*
 * Watches battle messages as they are queued on the client and, when one reads like a move
 * announcement, starts the action camera on the battling Pokémon named in it. Each message is
 * flattened to lowercase text and tested for English or Portuguese "used" phrases. The text is
 * then matched against the display names of Pokémon entities in the client world whose battle id
 * equals the current battle's.
 */
package cobblemon.battlehub.mixin.client;

import cobblemon.battlehub.client.CinematicCamera;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleMessageQueue;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepta mensagens de batalha para detectar quando um Pokémon usa um ataque.
 * Dispara o Action Cam para cinematografia dinâmica.
 */
@Mixin(ClientBattleMessageQueue.class)
public class BattleActionPacketMixin {

    /**
     * Runs at HEAD and never cancels, so the queue still receives every message unchanged.
     */
    @Inject(method = "add", at = @At("HEAD"), remap = false)
    private void onMessageAdded(Iterable<?> messages, CallbackInfo ci) {
        for (Object msgObj : messages) {
            if (msgObj instanceof class_5481 textMsg) {
                StringBuilder sb = new StringBuilder();
                // Walks the formatted sequence code point by code point, dropping styling, to
                // rebuild the plain text.
                textMsg.accept((index, style, codePoint) -> {
                    sb.appendCodePoint(codePoint);
                    return true;
                });
                String text = sb.toString().toLowerCase();

                // Padrões em inglês e português para detecção de ataques
                if (text.contains(" used ") || text.contains(" usou ") ||
                    text.contains(" usará ") || text.contains(" uses ")) {
                    class_310 client = class_310.method_1551();
                    ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
                    // continue skips only this message; later messages in the batch are still
                    // checked.
                    if (battle == null || client.field_1687 == null) continue;

                    for (class_1297 entity : client.field_1687.method_18112()) {
                        if (entity instanceof PokemonEntity pokemonEntity) {
                            if (pokemonEntity.getBattleId() != null &&
                                pokemonEntity.getBattleId().equals(battle.getBattleId())) {
                                String pokemonName = pokemonEntity.method_5477().getString().toLowerCase();
                                // Substring match: the first matching entity triggers the camera,
                                // and the return ends processing of the whole batch.
                                if (text.contains(pokemonName)) {
                                    CinematicCamera.triggerActionCam(pokemonEntity);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
