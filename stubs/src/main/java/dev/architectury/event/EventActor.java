/* Stand-in for architectury's EventActor: a listener that acts on an event object and answers pass or
   interrupt. */
package dev.architectury.event;

@FunctionalInterface
public interface EventActor<T> {
    EventResult act(T t);
}
