/* Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod names,
   registered under their ids in the item registry, and those the shop's products give (/give). */
package net.minecraft;

public final class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = register("air", new class_1792());
    /** PLAYER_HEAD (a block item, as in the game) */
    public static final class_1792 field_8575 = register("player_head", new class_1747(new class_2248()));

    static {
        for (String path : java.util.List.of("diamond", "stick")) register(path, new class_1792());
    }

    private class_1802() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }
}
