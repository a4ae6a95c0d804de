/* Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071, Mojang SkinManager): skins
   are not downloaded, so every profile has the default skin, as the game shows before a skin loads. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1071 {
    /** getSkinTextures(profile) */
    public class_8685 method_52862(GameProfile profile) {
        // The game's fallback picks one of its default skins from the profile's UUID; here it is
        // always Steve.
        return new class_8685(class_1068.method_4649());
    }
}
