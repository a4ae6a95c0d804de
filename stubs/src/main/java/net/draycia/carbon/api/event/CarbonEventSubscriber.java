/* Stand-in for Carbon's CarbonEventSubscriber: receives the events of one type. */
package net.draycia.carbon.api.event;

@FunctionalInterface
public interface CarbonEventSubscriber<T extends CarbonEvent> {
    void on(T event) throws Throwable;
}
