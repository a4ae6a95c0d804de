/* Stand-in for Cobblemon's ClientStorageManager: the client's copy of the player's party. */
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
    private final ClientParty party = new ClientParty(6);

    public ClientParty getParty() {
        return party;
    }
}
