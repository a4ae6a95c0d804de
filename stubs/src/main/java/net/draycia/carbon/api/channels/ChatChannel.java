/* Stand-in for Carbon's ChatChannel: a channel named by its key ("carbon:global"); a message that
   starts with the channel's quick prefix goes to that channel; its command selects it. */
package net.draycia.carbon.api.channels;

import net.kyori.adventure.key.Keyed;

public interface ChatChannel extends Keyed {
    /** Null when the channel has none. */
    String quickPrefix();

    /** The command that selects the channel or sends to it; null when the channel has none. */
    String commandName();
}
