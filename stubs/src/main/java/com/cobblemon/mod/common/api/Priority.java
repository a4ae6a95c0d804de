/* Stand-in for Cobblemon's event priority (com.cobblemon.mod.common.api.Priority): the order in which
   EventObservable runs its handlers, HIGHEST first. */
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
