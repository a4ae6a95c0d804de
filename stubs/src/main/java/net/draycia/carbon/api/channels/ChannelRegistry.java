/* Stand-in for Carbon's ChannelRegistry: the channels by key. It starts with "carbon:global" (the
   default channel, no quick prefix) and "carbon:local" (quick prefix "!"); more can be registered. */
package net.draycia.carbon.api.channels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.key.Key;

public final class ChannelRegistry {
    private record SimpleChatChannel(Key key, String quickPrefix) implements ChatChannel {
    }

    private final Map<Key, ChatChannel> channels = new ConcurrentHashMap<>();
    private final ChatChannel defaultChannel = register(Key.key("carbon", "global"), null);

    public ChannelRegistry() {
        register(Key.key("carbon", "local"), "!");
    }

    public ChatChannel register(Key key, String quickPrefix) {
        ChatChannel channel = new SimpleChatChannel(key, quickPrefix);
        channels.put(key, channel);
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
