/* Stand-in for Cobblemon's ObservableSubscription: the handle returned by EventObservable.subscribe;
   unsubscribe() removes the handler from its observable. */
package com.cobblemon.mod.common.api.reactive;

public final class ObservableSubscription<T> {
    private final EventObservable<T> observable;

    ObservableSubscription(EventObservable<T> observable) {
        this.observable = observable;
    }

    public void unsubscribe() {
        observable.remove(this);
    }
}
