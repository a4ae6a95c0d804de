/* Stand-in for Minecraft's Vec3i (intermediary class_2382): an integer position with the game's
   squared distance. */
package net.minecraft;

public class class_2382 {
    private final int x;
    private final int y;
    private final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX() */ public int method_10263() { return x; }
    /** getY() */ public int method_10264() { return y; }
    /** getZ() */ public int method_10260() { return z; }

    /** getSquaredDistance(Vec3i) */
    public double method_10262(class_2382 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    /**
     * This stub prints [x, y, z], unlike the game's Vec3i, which prints Vec3i{x=.., y=.., z=..}.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
