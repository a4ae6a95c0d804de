/*
 * Stand-in for Minecraft's World (intermediary class_1937, Mojang Level): a world with its registry
 * key and the blocks set in it (everything not set is air). Nothing is generated or simulated.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = key("overworld");
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    /** END */
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> registryKey;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    protected class_1937(class_5321<class_1937> registryKey) {
        this.registryKey = registryKey;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    /** getRegistryKey() */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** setBlockState(pos, state, flags): true when the block changed. */
    public synchronized boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here; in Minecraft they decide neighbor updates and whether
        // clients are told of the change.
        boolean air = state.method_26204() == class_2246.field_10124;
        class_2680 old = air ? blocks.remove(pos) : blocks.put(pos, state);
        return air ? old != null : old != state;
    }

    /** getBlockState(pos) */
    public synchronized class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** getServer(): null outside a server world. */
    public MinecraftServer method_8503() {
        return null;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + registryKey.method_29177() + "]";
    }
}
