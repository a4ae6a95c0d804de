/* Stand-in for Minecraft's PlayerEntity (intermediary class_1657, Mojang Player): a player with its
   game profile and its inventory (a list); its name is the profile name. Messages are only shown by a server player. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    /** The inventory, as a plain list of the stacks given (host side). */
    public final List<class_1799> inventory = new ArrayList<>();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world, profile.getId());
        this.profile = profile;
        this.height = 1.8f;
    }

    /** sendMessage(text, actionBar) */
    public void method_7353(class_2561 message, boolean actionBar) {}

    /** getGameProfile() */
    public GameProfile method_7334() {
        return profile;
    }

    /** isCreative() */
    public abstract boolean method_7337();

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }
}
