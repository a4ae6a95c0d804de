/* Stand-in for Cobblemon's PlayerExtensions.kt static helpers: party(player) is the player's party
   from the storage manager. */
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import net.minecraft.class_3222;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {
    }

    public static PlayerPartyStore party(class_3222 player) {
        return Cobblemon.INSTANCE.getStorage().getParty(player);
    }
}
