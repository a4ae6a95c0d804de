/*
 * Subscribes to chat events and forwards each uncancelled message on the configured global or
 * local channel to its recipients, as a CarbonChatMessagePayload that holds the component
 * serialized to JSON and a global flag. If subscribing throws, the error is logged and no handler
 * is registered.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.network.CarbonChatMessagePayload;

import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.event.events.CarbonChatEvent;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_3222;

public class CarbonChatBridge {

    public static void register() {
        try {
            CarbonChatProvider.carbonChat().eventHandler().subscribe(CarbonChatEvent.class, event -> {
                if (event.cancelled()) return;

                ChatChannel channel = event.chatChannel();
                if (channel == null) return;

                // The channel key's value is compared to the ChatConfig ids ignoring case; if both
                // ids are equal, a message matches both and is sent flagged as global.
                String channelIdStr = channel.key().value();
                boolean isGlobal = channelIdStr.equalsIgnoreCase(ChatConfig.globalChannelId);
                boolean isLocal = channelIdStr.equalsIgnoreCase(ChatConfig.localChannelId);

                if (!isGlobal && !isLocal) return;

                Component component = event.message();
                // Serialized once per event and shared by every recipient's payload.
                String json = GsonComponentSerializer.gson().serialize(component);
                CarbonChatMessagePayload payload = new CarbonChatMessagePayload(json, isGlobal);

                for (Audience audience : event.recipients()) {
                    // Only class_3222 recipients get the payload; other audiences are skipped.
                    if (audience instanceof class_3222 player) {
                        ServerPlayNetworking.send(player, payload);
                    }
                }
            });
            // Logged only when subscribe returned without throwing.
            CobblemonBattleHUB.LOGGER.info("Carbon Chat bridge registered successfully!");
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("Failed to register Carbon Chat event.", e);
        }
    }
}
