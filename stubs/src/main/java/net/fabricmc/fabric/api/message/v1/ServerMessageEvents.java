/* Stand-in for Fabric API's ServerMessageEvents: ALLOW_COMMAND_MESSAGE only. The host asks it before
   each command a player types, as the mod's callers expect ("runs before any chat-typed command
   executes"), with the typed line (no slash) as the message. A false answer from any listener drops
   the command: it is not run. */
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;
import net.minecraft.class_2556;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    private ServerMessageEvents() {}

    public static final Event<AllowCommandMessage> ALLOW_COMMAND_MESSAGE = EventFactory.createArrayBacked(AllowCommandMessage.class,
            listeners -> (message, source, params) -> {
                for (AllowCommandMessage l : listeners) {
                    if (!l.allowCommandMessage(message, source, params)) return false;
                }
                return true;
            });

    @FunctionalInterface
    public interface AllowCommandMessage {
        boolean allowCommandMessage(class_7471 message, class_2168 source, class_2556.class_7602 params);
    }
}
