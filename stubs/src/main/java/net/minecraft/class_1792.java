/* Stand-in for Minecraft's Item (intermediary class_1792): an item type; its id is what the item
   registry holds for it, and its name is the translatable "item.<namespace>.<path>". */
package net.minecraft;

public class class_1792 {
    public class_1792() {}

    /** getName() */
    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        // Block items take this path too, so a player head gives item.minecraft.player_head, where
        // the game uses block.minecraft.player_head.
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832());
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).method_12832();
    }
}
