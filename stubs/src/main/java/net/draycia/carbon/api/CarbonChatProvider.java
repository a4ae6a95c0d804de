/* Stand-in for Carbon's CarbonChatProvider: carbonChat() is the one in-memory Carbon of the process
   (an event bus and a channel registry). The mod only reaches it when the host says Carbon is loaded. */
package net.draycia.carbon.api;

import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.event.CarbonEventBus;

public final class CarbonChatProvider {
    private static final CarbonChat INSTANCE = new CarbonChat() {
        private final CarbonEventBus events = new CarbonEventBus();
        private final ChannelRegistry channels = new ChannelRegistry();

        @Override
        public CarbonEventBus eventHandler() {
            return events;
        }

        @Override
        public ChannelRegistry channelRegistry() {
            return channels;
        }
    };

    private CarbonChatProvider() {
    }

    public static CarbonChat carbonChat() {
        return INSTANCE;
    }
}
