/*
 * Stand-in for MinecraftServer: a server with three worlds (overworld, the_nether, the_end), a player
 * list, a command manager, an op list, a tick counter and a task queue. Whether it is dedicated is
 * fixed by its constructor; the stand-in host always builds a dedicated one. It does not run by
 * itself: the host ticks it and drains its tasks (execute queues them) after each console line and
 * each tick.
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Out;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final boolean dedicated;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<UUID, Integer> opLevels = new ConcurrentHashMap<>();
    private int ticks;
    private volatile boolean stopped;

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180));
        worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181));
    }

    /** getPlayerManager() */
    public class_3324 method_3760() { return playerManager; }

    /** isDedicated() */
    public boolean method_3816() { return dedicated; }

    /** getTicks() */
    public int method_3780() { return ticks; }

    /** getRegistryManager() */
    public class_5455.class_6890 method_30611() { return registries; }

    /** getWorld(key): null for a world the server does not have. */
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    /** getCommandSource(): the console, level 4, no entity. */
    public class_2168 method_3739() {
        return new class_2168(this::sendMessage, this, null, "Server", 4);
    }

    /** getCommandManager() */
    public class_2170 method_3734() { return commandManager; }

    /** getCurrentPlayerCount() */
    public int method_3788() { return playerManager.method_14571().size(); }

    /** getServerPort() */
    public int method_3756() { return 25565; }

    /** Queues a task for the server thread; it runs when the host next drains the queue. */
    @Override
    public void execute(Runnable task) {
        // Always queued, even on the server thread; the game runs such a task at once when no task
        // is running.
        tasks.add(task);
    }

    /** The overworld (host side). */
    public class_3218 getOverworld() { return worlds.get(class_1937.field_25179); }

    /** A message to the console: printed as [console] (host side). */
    public void sendMessage(class_2561 message) {
        Out.add("console", null, message);
    }

    /** Op level of a profile, 0 unless set (host side). */
    public int getPermissionLevel(GameProfile profile) {
        return opLevels.getOrDefault(profile.getId(), 0);
    }

    /** Sets the op level of a player's UUID (host side; kept across reconnects). */
    public void setPermissionLevel(UUID uuid, int level) {
        if (level <= 0) opLevels.remove(uuid); else opLevels.put(uuid, level);
    }

    /** Runs the queued tasks, including those they queue (host side). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
                Out.add("host", null, "error in server task: " + e, e);
            }
        }
    }

    /** One server tick (host side): START_SERVER_TICK, the counter advances, END_SERVER_TICK, tasks. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    /** Stops the server (host side): SERVER_STOPPING fires, then every player is disconnected, as on shutdown. */
    public void stop() {
        if (stopped) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : java.util.List.copyOf(playerManager.method_14571())) {
            player.field_13987.method_52396(class_2561.method_43470("Server closed"));
        }
        runTasks();
        // Unlike the game's shutdown, SERVER_STOPPED never fires here.
        stopped = true;
    }

    /** Whether stop() ran (host side). */
    public boolean isStopped() { return stopped; }
}
