/* Stand-in for architectury's InteractionEvent: the right-click item and right-click block events;
   the first listener that interrupts decides. */
package dev.architectury.event.events.common;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Only the two right-click events exist here; architectury's interface also declares left-click,
 * entity-interact and farmland-trample events, among others.
 */
public interface InteractionEvent {
    Event<RightClickItem> RIGHT_CLICK_ITEM = EventFactory.of(listeners -> (player, hand) -> {
        for (RightClickItem l : listeners) {
            CompoundEventResult<class_1799> r = l.click(player, hand);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return CompoundEventResult.pass();
    });

    Event<RightClickBlock> RIGHT_CLICK_BLOCK = EventFactory.of(listeners -> (player, hand, pos, face) -> {
        for (RightClickBlock l : listeners) {
            EventResult r = l.click(player, hand, pos, face);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    });

    interface RightClickItem {
        CompoundEventResult<class_1799> click(class_1657 player, class_1268 hand);
    }

    interface RightClickBlock {
        EventResult click(class_1657 player, class_1268 hand, class_2338 pos, class_2350 face);
    }
}
