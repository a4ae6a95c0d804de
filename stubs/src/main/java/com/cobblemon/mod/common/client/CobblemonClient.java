/* Stand-in for Cobblemon's CobblemonClient: the client's view of Cobblemon: the battle the player is
   in (null when none) and the client storage (the party). The stand-in host keeps both in step with
   the server, as Cobblemon's sync packets would (standin.ClientLines). */
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorageManager storage = new ClientStorageManager();
    private volatile ClientBattle battle;

    private CobblemonClient() {
    }

    /** Nullable. */
    public ClientBattle getBattle() {
        return battle;
    }

    public void setBattle(ClientBattle battle) {
        this.battle = battle;
    }

    public ClientStorageManager getStorage() {
        return storage;
    }
}
