package cobblemon.battlehub.fabric;

import app.tournament.ClientBootstrap;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-side initializer for Fabric.
 */
public class CobblemonBattleHUBFabricClient implements ClientModInitializer {
    /**
     * Client-only setup, kept separate from the server initializer.
     */
    @Override
    public void onInitializeClient() {
        // Bootstrap del client
        ClientBootstrap.initialize();
    }
}
