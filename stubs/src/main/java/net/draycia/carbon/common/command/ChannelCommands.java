/* Stand-in for Carbon's channel commands: each channel with a command name ("g" global, "l" local)
   has its command. Alone it selects the player's channel; with text it sends the text to that
   channel. A player's chat line goes to the selected channel (the default one until a command picks
   another) unless a quick prefix picks another (standin.GameLines.chat). The host registers the
   commands at start when Carbon is present, as Carbon would. */
package net.draycia.carbon.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.draycia.carbon.api.CarbonChatProvider;
import net.draycia.carbon.api.channels.ChatChannel;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import standin.GameLines;

public final class ChannelCommands {
    private static final Map<UUID, ChatChannel> SELECTED = new ConcurrentHashMap<>();

    private ChannelCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        for (ChatChannel channel : CarbonChatProvider.carbonChat().channelRegistry().allChannels()) {
            if (channel.commandName() == null) continue;
            dispatcher.register(class_2170.method_9247(channel.commandName())
                    .executes(context -> {
                        class_3222 player = context.getSource().method_44023();
                        if (player == null) return 0;
                        SELECTED.put(player.method_5667(), channel);
                        context.getSource().method_9226(() -> class_2561.method_43470("You are now chatting in " + channel.key().value() + "."), false);
                        return 1;
                    })
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_44023();
                                if (player == null) return 0;
                                GameLines.chat(context.getSource().method_9211(), player, channel, StringArgumentType.getString(context, "message"));
                                return 1;
                            })));
        }
    }

    /** The player's selected channel: the default channel until a channel command selects another. */
    public static ChatChannel selected(UUID player) {
        return SELECTED.getOrDefault(player, CarbonChatProvider.carbonChat().channelRegistry().defaultChannel());
    }
}
