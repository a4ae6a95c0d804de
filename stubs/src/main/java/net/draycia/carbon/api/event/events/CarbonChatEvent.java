/* Stand-in for Carbon's CarbonChatEvent: a chat message about to be sent in a channel to its
   recipients; subscribers may change the message, the channel or the recipients, or cancel it. */
package net.draycia.carbon.api.event.events;

import java.util.List;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.event.CarbonEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CarbonChatEvent extends CarbonEvent {
    boolean cancelled();

    void cancelled(boolean cancelled);

    ChatChannel chatChannel();

    void chatChannel(ChatChannel chatChannel);

    Component message();

    void message(Component message);

    /** Mutable. */
    List<Audience> recipients();
}
