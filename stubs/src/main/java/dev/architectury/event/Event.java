/* Stand-in for architectury's Event: listeners registered in order; invoker() runs them as the
   event's factory combines them. */
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
