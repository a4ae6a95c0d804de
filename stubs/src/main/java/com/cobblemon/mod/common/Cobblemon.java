/* Stand-in for Cobblemon's main object (com.cobblemon.mod.common.Cobblemon): the storage manager,
   which keeps one party per player in memory, and initialize(), which the host runs at start-up as
   Cobblemon's own mod initialiser would, to register Cobblemon's items and commands (stopbattle, pokegive, pokegiveother). */
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.command.PokeGiveCommand;
import com.cobblemon.mod.common.command.StopBattleCommand;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    /** Registers Cobblemon's items, and its commands with the server's command registration event. */
    public void initialize() {
        CobblemonItems.ensureRegistered();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            StopBattleCommand.register(dispatcher);
            PokeGiveCommand.register(dispatcher);
        });
    }
}
