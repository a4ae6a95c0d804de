/* Stand-in for Cobblemon's ObservableSubscription: the handle returned by EventObservable.subscribe.
   The mod keeps no handle to unsubscribe with, so it holds nothing. */
package com.cobblemon.mod.common.api.reactive;

public final class ObservableSubscription<T> {
    ObservableSubscription() {
    }
}
