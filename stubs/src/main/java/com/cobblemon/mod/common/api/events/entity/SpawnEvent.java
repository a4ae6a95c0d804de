/* Stand-in for Cobblemon's SpawnEvent<T>: an entity about to spawn; a handler may cancel it, and the
   one who emitted the event reads isCanceled() before spawning. */
package com.cobblemon.mod.common.api.events.entity;

import net.minecraft.class_1297;

public class SpawnEvent<T extends class_1297> {
    private final T entity;
    private boolean canceled;

    public SpawnEvent(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
