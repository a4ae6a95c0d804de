/*
 * Stand-in for Minecraft's MinecraftClient (intermediary class_310, Mojang Minecraft): the one client
 * of the process, as the stand-in host runs it. It has a fixed window (class_1041), a font, options,
 * sound, texture and skin managers, and the current screen; while a player is at the keyboard
 * (standin.ClientLines) it also has that player, its world and its network handler, else they are
 * null. execute queues a task for the client thread; the host runs the queue after each of its
 * steps (runTasks).
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Out;

public class class_310 implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftClient");
    private static final class_310 INSTANCE = new class_310();

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** options */
    public final class_315 field_1690 = new class_315();

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1071 skinProvider = new class_1071();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private class_1297 cameraEntity;

    private class_310() {}

    /** getInstance() */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** setScreen(screen): the new screen is initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        // The old screen gets no removed() call, and null stays null. The game's setScreen calls
        // removed() and opens the title screen when no world is loaded.
        this.field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** getWindow() */
    public class_1041 method_22683() {
        return window;
    }

    /** getNetworkHandler(): null while not connected. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getSoundManager() */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getCameraEntity() */
    public class_1297 method_1560() {
        return cameraEntity;
    }

    /** setCameraEntity(entity) */
    public void method_1504(class_1297 entity) {
        this.cameraEntity = entity;
    }

    /** getTextureManager() */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getSkinProvider() */
    public class_1071 method_1582() {
        return skinProvider;
    }

    /** Queues a task for the client thread; it runs when the host next runs the queue. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, including those they queue (host side). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Client", e);
                Out.add("host", null, "error in client task: " + e, e);
            }
        }
    }

    /** Joins a world as a player (host side): the player, its world, the network handler and the camera. */
    public void connect(class_634 handler, class_638 world, class_746 player) {
        this.networkHandler = handler;
        this.field_1687 = world;
        this.field_1724 = player;
        this.cameraEntity = player;
    }

    /** Leaves the world (host side): the screen is closed and player, world and handler are gone. */
    public void disconnect() {
        method_1507(null);
        this.networkHandler = null;
        this.field_1687 = null;
        this.field_1724 = null;
        this.cameraEntity = null;
    }
}
