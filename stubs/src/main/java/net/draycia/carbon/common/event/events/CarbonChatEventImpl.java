/* Stand-in for Carbon's CarbonChatEvent implementation: plain mutable state. */
package net.draycia.carbon.common.event.events;

import java.util.ArrayList;
import java.util.List;
import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.event.events.CarbonChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public final class CarbonChatEventImpl implements CarbonChatEvent {
    private final List<Audience> recipients;
    private ChatChannel chatChannel;
    private Component message;
    private boolean cancelled;

    public CarbonChatEventImpl(ChatChannel chatChannel, Component message, List<? extends Audience> recipients) {
        this.chatChannel = chatChannel;
        this.message = message;
        this.recipients = new ArrayList<>(recipients);
    }

    @Override
    public boolean cancelled() {
        return cancelled;
    }

    @Override
    public void cancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public ChatChannel chatChannel() {
        return chatChannel;
    }

    @Override
    public void chatChannel(ChatChannel chatChannel) {
        this.chatChannel = chatChannel;
    }

    @Override
    public Component message() {
        return message;
    }

    @Override
    public void message(Component message) {
        this.message = message;
    }

    @Override
    public List<Audience> recipients() {
        return recipients;
    }
}
