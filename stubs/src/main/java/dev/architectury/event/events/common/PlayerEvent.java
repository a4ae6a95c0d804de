/* Stand-in for architectury's PlayerEvent: the attack-entity and drop-item events; the first listener
   that interrupts decides. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

/**
 * Only two of architectury's PlayerEvent events are here; the library's interface has many more,
 * such as player join and quit.
 */
public interface PlayerEvent {
    Event<AttackEntity> ATTACK_ENTITY = EventFactory.of(listeners -> (player, level, target, hand, result) -> {
        for (AttackEntity l : listeners) {
            EventResult r = l.attack(player, level, target, hand, result);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    });

    Event<DropItem> DROP_ITEM = EventFactory.of(listeners -> (player, entity) -> {
        for (DropItem l : listeners) {
            EventResult r = l.drop(player, entity);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    });

    interface AttackEntity {
        EventResult attack(class_1657 player, class_1937 level, class_1297 target, class_1268 hand, class_3966 result);
    }

    interface DropItem {
        EventResult drop(class_1657 player, class_1542 entity);
    }
}
