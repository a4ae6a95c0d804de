/* Stand-in for architectury's CommandPerformEvent: fired before every command runs, with its parse
   results; the first listener that interrupts cancels the command. */
package dev.architectury.event.events.common;

import com.mojang.brigadier.ParseResults;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.class_2168;

public class CommandPerformEvent {
    public static final Event<EventActor<CommandPerformEvent>> EVENT = EventFactory.of(listeners -> event -> {
        for (EventActor<CommandPerformEvent> l : listeners) {
            EventResult r = l.act(event);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    });

    private final ParseResults<class_2168> results;

    public CommandPerformEvent(ParseResults<class_2168> results) {
        this.results = results;
    }

    public ParseResults<class_2168> getResults() { return results; }
}
