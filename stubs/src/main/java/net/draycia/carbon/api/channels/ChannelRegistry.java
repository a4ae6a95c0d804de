/* Stand-in for Carbon's ChannelRegistry: the channels by key. It starts with "carbon:global" (the
   default channel, no quick prefix, command "g") and "carbon:local" (quick prefix "!", command "l"),
   as a server running Carbon with this mod's chat defaults is set up; more can be registered. */
package net.draycia.carbon.api.channels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.key.Key;

public final class ChannelRegistry {
    private record SimpleChatChannel(Key key, String quickPrefix, String commandName) implements ChatChannel {
    }

    private final Map<Key, ChatChannel> channels = new ConcurrentHashMap<>();
    private final ChatChannel defaultChannel = add(new SimpleChatChannel(Key.key("carbon", "global"), null, "g"));

    public ChannelRegistry() {
        add(new SimpleChatChannel(Key.key("carbon", "local"), "!", "l"));
    }

    public ChatChannel register(Key key, String quickPrefix) {
        return add(new SimpleChatChannel(key, quickPrefix, null));
    }

    private ChatChannel add(ChatChannel channel) {
        channels.put(channel.key(), channel);
        return channel;
    }

    /** Nullable. */
    public ChatChannel channel(Key key) {
        return channels.get(key);
    }

    public ChatChannel defaultChannel() {
        return defaultChannel;
    }

    public List<ChatChannel> allChannels() {
        return new ArrayList<>(channels.values());
    }
}
