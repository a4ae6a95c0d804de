/* Stand-in for Cobblemon's SpawnEvent<T>: an entity about to spawn, which a handler may cancel. Nothing
   spawns in the stand-in (the host never emits the event), so the cancellation is not kept. */
package com.cobblemon.mod.common.api.events.entity;

import net.minecraft.class_1297;

public class SpawnEvent<T extends class_1297> {
    private final T entity;

    public SpawnEvent(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    /**
     * Cobblemon's event records the cancellation.
     */
    public void cancel() {
    }
}
