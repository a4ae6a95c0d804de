/* Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod names. */
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = new class_2248();

    private class_2246() {}
}
