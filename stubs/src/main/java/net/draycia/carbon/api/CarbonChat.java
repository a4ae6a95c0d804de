/* Stand-in for Carbon's CarbonChat: its event bus and its chat channels. */
package net.draycia.carbon.api;

import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.event.CarbonEventBus;

public interface CarbonChat {
    CarbonEventBus eventHandler();

    ChannelRegistry channelRegistry();
}
