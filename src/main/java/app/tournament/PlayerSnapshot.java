/*
 * Fills six final fields once in the constructor from a live player and exposes them through
 * getters. The snapshot does not change afterwards, except through the array returned by
 * getEquipment.
 */
package app.tournament;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Capture of a player's position, facing, dimension, game mode and equipment at construction
 * time, for later restoring or comparison.
 */
public class PlayerSnapshot {

    private final class_243 position;
    private final class_5321<class_1937> dimension;
    private final float yaw;
    private final float pitch;
    private final int gameModeId;
    private final class_1799[] equipment;

    public PlayerSnapshot(class_3222 player) {
        // The position is stored as an exact vector, not rounded to a block.
        this.position  = player.method_19538();
        this.dimension = player.method_37908().method_27983();
        this.yaw       = player.method_36454();
        this.pitch     = player.method_36455();
        // The game mode is read once here and not refreshed afterwards.
        this.gameModeId = player.field_13974.method_14257().method_8379();

        // The fixed slot order from index 0 to 5 follows the six class_1304 constants listed
        // below. Any code that reads this array must use the same order.
        this.equipment = new class_1799[6];
        this.equipment[0] = player.method_6118(class_1304.field_6173).method_7972();
        this.equipment[1] = player.method_6118(class_1304.field_6171).method_7972();
        this.equipment[2] = player.method_6118(class_1304.field_6166).method_7972();
        this.equipment[3] = player.method_6118(class_1304.field_6172).method_7972();
        this.equipment[4] = player.method_6118(class_1304.field_6174).method_7972();
        this.equipment[5] = player.method_6118(class_1304.field_6169).method_7972();
    }

    public class_243                        getPosition() { return position; }
    public class_5321<class_1937> getDimension() { return dimension; }
    public float                             getYaw() { return yaw; }
    public float                             getPitch() { return pitch; }
    public int                               getGameModeId() { return gameModeId; }
    /**
     * Returns the internal array itself, so changes made by callers alter the snapshot.
     */
    public class_1799[]             getEquipment() { return equipment; }
}
