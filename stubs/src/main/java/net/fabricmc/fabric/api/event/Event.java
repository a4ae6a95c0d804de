/* Stand-in for Fabric API's Event: listeners are stored in order; invoker() calls them as the event's
   factory combines them. The host fires events through the invoker. */
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
