/* Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746, Mojang LocalPlayer): the
   player at the keyboard, as the client sees it: same profile (name, UUID) as on the server, in the
   client's world, where the host last placed it; it is in creative when the host says so. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private boolean creative;

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public boolean method_7337() {
        return creative;
    }

    /** Puts the player where the server says it is (host side). */
    public void place(class_638 world, double x, double y, double z, float yaw, float pitch) {
        moveTo(world, x, y, z, yaw, pitch);
    }

    /** Sets the game mode the client was told of (host side). */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }
}
