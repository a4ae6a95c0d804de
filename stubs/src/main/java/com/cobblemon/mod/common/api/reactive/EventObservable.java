/* Stand-in for Cobblemon's EventObservable<T>: stores handlers by priority (Kotlin function types
   returning Unit) and, on emit, runs them in priority order (HIGHEST first, then in order of
   subscription). Events are emitted by the Cobblemon stand-in itself (battles) or by the host. */
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventObservable<T> {
    private record Entry<T>(Priority priority, Function1<? super T, Unit> function) {
    }

    private final List<Entry<T>> entries = new ArrayList<>();

    public synchronized ObservableSubscription<T> subscribe(Priority priority, Function1<? super T, Unit> function) {
        entries.add(new Entry<>(priority, function));
        // A stable sort keeps subscription order within one priority.
        entries.sort(Comparator.comparingInt(entry -> entry.priority().ordinal()));
        // The returned handle is empty, so a handler is never removed, while Cobblemon's
        // subscription can unsubscribe it.
        return new ObservableSubscription<>();
    }

    public ObservableSubscription<T> subscribe(Function1<? super T, Unit> function) {
        return subscribe(Priority.NORMAL, function);
    }

    /** Runs every handler with the event, in priority order. */
    public void emit(T event) {
        List<Entry<T>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(entries);
        }
        for (Entry<T> entry : snapshot) {
            entry.function().invoke(event);
        }
    }
}
