/* Stand-in for Minecraft's BlockState (intermediary class_2680): a state of a block (only the
   default state exists here). */
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock() */
    public class_2248 method_26204() {
        return block;
    }
}
