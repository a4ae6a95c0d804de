/* Stand-in for Cobblemon's ClientBattleMessageQueue (a mixin target of the mod): the battle messages
   the client has received, in order. Nothing draws them. */
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_5481;

public class ClientBattleMessageQueue {
    private final List<class_5481> messages = new ArrayList<>();

    public synchronized void add(Iterable<class_5481> messages) {
        for (class_5481 message : messages) this.messages.add(message);
    }
}
