/* Stand-in for Minecraft's ProfileComponent (intermediary class_9296): the player profile on a player
   head stack. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Holds only a profile; the game's record also keeps name, id and properties.
 */
public final class class_9296 {
    private final GameProfile profile;

    public class_9296(GameProfile profile) {
        this.profile = profile;
    }

    @Override public String toString() { return "ProfileComponent[" + profile.getName() + "]"; }
}
