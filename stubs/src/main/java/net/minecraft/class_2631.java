/* Stand-in for Minecraft's SkullBlockEntity (intermediary class_2631): profile lookups by name go to
   the network in the game; the stand-in has none, so every lookup completes empty. */
package net.minecraft;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;

public class class_2631 {
    private class_2631() {}

    /** fetchProfileByName(name) */
    public static CompletableFuture<Optional<GameProfile>> method_52580(String name) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
