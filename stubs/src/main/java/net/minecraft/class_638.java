/* Stand-in for Minecraft's ClientWorld (intermediary class_638, Mojang ClientLevel): the world the
   client is in, by registry key, holding the entities added to it (removed ones drop out). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey);
    }

    /** getEntities() */
    public synchronized Iterable<class_1297> method_18112() {
        entities.removeIf(class_1297::method_31481);
        return List.copyOf(entities);
    }

    /** addEntity(entity) */
    public synchronized void method_53875(class_1297 entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }
}
