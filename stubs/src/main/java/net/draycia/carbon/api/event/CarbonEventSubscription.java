/* Stand-in for the subscription Carbon's bus returns: dispose() removes the subscriber. */
package net.draycia.carbon.api.event;

public final class CarbonEventSubscription<T extends CarbonEvent> {
    private final CarbonEventBus bus;
    private final Class<T> eventClass;
    private final CarbonEventSubscriber<T> subscriber;

    CarbonEventSubscription(CarbonEventBus bus, Class<T> eventClass, CarbonEventSubscriber<T> subscriber) {
        this.bus = bus;
        this.eventClass = eventClass;
        this.subscriber = subscriber;
    }

    public Class<T> eventClass() {
        return eventClass;
    }

    public CarbonEventSubscriber<T> subscriber() {
        return subscriber;
    }

    public void dispose() {
        bus.remove(this);
    }
}
