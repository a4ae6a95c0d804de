/* Stand-in for Carbon's event bus (its CarbonEventHandler, reached through CarbonChat.eventHandler()):
   stores subscribers by event type; emit runs, in subscription order, each subscriber whose type the
   event has. A subscriber's exception does not stop the others; emit returns them all, as Carbon's bus
   collects them in its post result. */
package net.draycia.carbon.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CarbonEventBus {
    private final List<CarbonEventSubscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public <T extends CarbonEvent> CarbonEventSubscription<T> subscribe(Class<T> eventClass, CarbonEventSubscriber<T> subscriber) {
        CarbonEventSubscription<T> subscription = new CarbonEventSubscription<>(this, eventClass, subscriber);
        subscriptions.add(subscription);
        return subscription;
    }

    /** Posts the event to its subscribers; the list holds what they threw (empty when all went well). */
    public List<Throwable> emit(CarbonEvent event) {
        List<Throwable> failures = new ArrayList<>();
        for (CarbonEventSubscription<?> subscription : subscriptions) {
            try {
                deliver(subscription, event);
            } catch (Throwable failure) {
                failures.add(failure);
            }
        }
        return failures;
    }

    private static <T extends CarbonEvent> void deliver(CarbonEventSubscription<T> subscription, CarbonEvent event) throws Throwable {
        if (subscription.eventClass().isInstance(event)) {
            subscription.subscriber().on(subscription.eventClass().cast(event));
        }
    }

    void remove(CarbonEventSubscription<?> subscription) {
        subscriptions.remove(subscription);
    }
}
