/* Stand-in for Minecraft's Block (intermediary class_2248): a block type with one default state. */
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2248() {}

    /** getDefaultState() */
    public class_2680 method_9564() {
        return defaultState;
    }
}
