/*
 * Stand-in for Minecraft's Registry (intermediary class_2378): id <-> entry lookups, and the static
 * register call that puts an entry under an id.
 */
package net.minecraft;

public interface class_2378<T> {
    /** getId(entry) */
    class_2960 method_10221(T entry);

    /** get(id) */
    T method_10223(class_2960 id);

    /** Host side of register: stores the entry under the id. */
    <V extends T> V add(class_2960 id, V entry);

    /** Registry.register(registry, id, entry) */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }
}
