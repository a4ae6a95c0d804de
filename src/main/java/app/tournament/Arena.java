/*
 * Holds one arena's fixed geometry (two corner positions and a dimension key) plus a mutable claim
 * flag and owning session id. The center and the 90 row positions are recomputed from the corners
 * on every call rather than stored.
 */
package app.tournament;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public class Arena {

    // Blueprint X offsets (corners at X±24)
    private static final int[] ARENA_X_OFFSETS = { -24, -18, -12, -6, 0, 6, 12, 18, 24 };
    // Blueprint Z offsets for the 5 rows, each one block higher than the previous
    private static final int[] ROW_Z_OFFSETS = { 17, 19, 21, 23, 25 };

    private final int index;
    private final class_2338 corner1;
    private final class_2338 corner2;
    private final class_5321<class_1937> dimension;
    private boolean claimed;
    private UUID sessionId;

    public Arena(int index, class_2338 corner1, class_2338 corner2, class_5321<class_1937> dimension) {
        this.index     = index;
        this.corner1   = corner1;
        this.corner2   = corner2;
        this.dimension = dimension;
        this.claimed   = false;
    }

    public int getIndex() { return index; }
    public class_2338 getCorner1() { return this.corner1; }
    public class_2338 getCorner2() { return this.corner2; }

    /**
     * Midpoint of the two corners in X/Z, at the height of the first corner.
     */
    public class_2338 getCenter() {
        // Integer division truncates toward zero, so an odd sum rounds toward zero. For example,
        // corner X values 99998 and 100022 give 100010, but -3 and 0 give -1.
        return new class_2338(
                (this.corner1.method_10263() + this.corner2.method_10263()) / 2,
                this.corner1.method_10264(),
                (this.corner1.method_10260() + this.corner2.method_10260()) / 2
        );
    }

    /**
     * Returns all 90 row positions (9 per row, 5 rows on each side of the center).
     */
    public List<class_2338> getRowPositions() {
        // The positions are built from the current center, so they always follow the stored
        // corners.
        class_2338 center = getCenter();
        int y = center.method_10264();
        List<class_2338> result = new ArrayList<>();

        // The side is -1 or 1 and mirrors the Z offsets across the center. The order is side, then
        // row, then X, so the first 45 entries are on the negative-Z side.
        for (int side : new int[]{ -1, 1 }) {
            for (int row = 0; row < ROW_Z_OFFSETS.length; row++) {
                // Row 0 sits one block above the center height and row 4 sits five above. With
                // center (100010, 70, 99999), row 2 on side -1 is at Y 73 and Z 99978, spanning X
                // 99986 to 100034.
                int actualY = y + 1 + row;
                int actualZ = center.method_10260() + (side * ROW_Z_OFFSETS[row]);

                for (int xOffset : ARENA_X_OFFSETS) {
                    result.add(new class_2338(center.method_10263() + xOffset, actualY, actualZ));
                }
            }
        }
        return result;
    }

    public class_5321<class_1937> getDimension() { 
        return this.dimension; 
    }
    
    public boolean isClaimed() { return claimed; }
    public UUID getSessionId()   { return sessionId; }

    /**
     * Sets the flag and the id without checking whether the arena is already claimed. Callers such
     * as claimArena filter on isClaimed first.
     */
    public void claim(UUID sessionId) { claimed = true;  this.sessionId = sessionId; }
    public void release()        { claimed = false; sessionId = null; }
}
