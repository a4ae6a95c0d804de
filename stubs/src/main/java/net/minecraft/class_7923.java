/*
 * Stand-in for Minecraft's Registries (intermediary class_7923): only the item registry, a defaulted
 * registry whose default is minecraft:air. Items are put in it with class_2378.method_10230.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class class_7923 {
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new Items();

    private class_7923() {}

    private static final class Items implements class_7922<class_1792> {
        private static final class_2960 DEFAULT_ID = class_2960.method_60655("minecraft", "air");
        private final Map<class_2960, class_1792> byId = new HashMap<>();
        private final Map<class_1792, class_2960> ids = new IdentityHashMap<>();

        @Override public synchronized class_2960 method_10221(class_1792 item) {
            return ids.getOrDefault(item, DEFAULT_ID);
        }

        @Override public synchronized class_1792 method_10223(class_2960 id) {
            class_1792 air = class_1802.field_8162; // also makes sure the vanilla items are in
            class_1792 item = id == null ? null : byId.get(id);
            return item != null ? item : air;
        }

        @Override public synchronized <V extends class_1792> V add(class_2960 id, V entry) {
            if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry minecraft:item");
            byId.put(id, entry);
            ids.put(entry, id);
            return entry;
        }
    }
}
