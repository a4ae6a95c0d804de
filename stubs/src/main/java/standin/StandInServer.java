/*
 * Stand-in host: a Minecraft dedicated server with Fabric, as far as this mod needs one. main()
 * settles the config folder (system property standin.configDir, default ./run/config), builds a
 * dedicated server (always), boots it and reads console lines (see Console) from standard input until
 * "stop" or the end of input. boot() loads the mods the way Fabric does: the "main" entrypoints of
 * fabric.mod.json run once per process, after the stand-in mods' own start (Cobblemon's and
 * Impactor's commands, and Carbon's when it is present); then, for each server booted, command
 * registration fires with the server's brigadier dispatcher, then SERVER_STARTED.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.draycia.carbon.common.command.ChannelCommands;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.impactdev.impactor.core.commands.EconomyCommands;
import net.minecraft.class_2170;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class StandInServer {
    private static boolean modsInitialized;

    private StandInServer() {}

    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        MinecraftServer server = new MinecraftServer(true);
        Out.add("host", null, "stand-in dedicated server starting; config folder " + loader.getConfigDir(), null);
        boot(server);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            console.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /** Boots a server the caller built: mod init (once per process), command registration, SERVER_STARTED. */
    public static synchronized void boot(MinecraftServer server) {
        // Unlike a real Fabric server, which runs the main entrypoints once before its single
        // server starts, this host lets several servers boot in one process while the mods still
        // initialize only once.
        if (!modsInitialized) {
            modsInitialized = true;
            // Cobblemon's own mod initializer (registers its commands, e.g. stopbattle), then Impactor's
            // and Carbon's commands.
            com.cobblemon.mod.common.Cobblemon.INSTANCE.initialize();
            CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> {
                EconomyCommands.register(dispatcher);
                if (FabricLoader.getInstance().isModLoaded("carbonchat")) ChannelCommands.register(dispatcher);
            });
            for (ModInitializer initializer : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
                initializer.onInitialize();
            }
        }
        class_2170.class_5364 environment = server.method_3816() ? class_2170.class_5364.field_25420 : class_2170.class_5364.field_25421;
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().getDispatcher(), new class_7157() {}, environment);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        server.runTasks();
    }
}
