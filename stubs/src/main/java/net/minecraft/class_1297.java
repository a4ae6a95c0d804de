/*
 * Stand-in for Minecraft's Entity (intermediary class_1297): identity, world, position and rotation,
 * removal, permission level (0 for a plain entity) and its command source. Nothing moves by itself:
 * the position changes only when something sets it.
 */
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final UUID uuid;
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean removed;
    protected float height = 1.0f;
    /** noClip */
    public boolean field_5960;

    protected class_1297(class_1937 world) {
        this(world, UUID.randomUUID());
    }

    protected class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    /** getUuid() */
    public UUID method_5667() { return uuid; }

    /** getUuidAsString() */
    public String method_5845() { return uuid.toString(); }

    /** getName() */
    public class_2561 method_5477() { return class_2561.method_43470(getClass().getSimpleName()); }

    /** getServer() */
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    /** getPos() */
    public class_243 method_19538() { return new class_243(x, y, z); }

    /** getBlockPos() */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getWorld() */
    public class_1937 method_37908() { return world; }

    /** isRemoved() */
    public boolean method_31481() { return removed; }

    /** getYaw() */ public float method_36454() { return yaw; }
    /** getPitch() */ public float method_36455() { return pitch; }
    /** getBodyYaw() */ public float method_43078() { return yaw; }
    /** getHeight() */ public float method_17682() { return height; }
    /** getX() */ public double method_23317() { return x; }
    /** getY() */ public double method_23318() { return y; }
    /** getZ() */ public double method_23321() { return z; }

    /** isAlive() */
    public boolean method_5805() { return !removed; }

    /** playSound(sound, volume, pitch): no sound is played. */
    public void method_5783(class_3414 sound, float volume, float pitch) {}

    /** hasPermissionLevel(level) */
    public boolean method_5687(int level) { return getPermissionLevel() >= level; }

    /** The permission level of this entity's commands (host side; 0 unless a player is op). */
    public int getPermissionLevel() { return 0; }

    /** setNoGravity(boolean): not kept (nothing falls and nothing reads it). */
    public void method_5875(boolean noGravity) {}

    /** setHeadYaw(float): not kept (nothing reads it). */
    public void method_5847(float headYaw) {}

    /** setBodyYaw(float) */
    public void method_5636(float bodyYaw) { this.yaw = bodyYaw; }

    /** setInvisible(boolean): not kept (nothing is drawn and nothing reads it). */
    public void method_5648(boolean invisible) {}

    /** setPosition(x, y, z) */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** lookAt(anchor, target): turns yaw and pitch towards the target. */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        // The eye is at 0.85 of the height, as for most game entities, so 1.53 for a 1.8-tall
        // player, where the game uses 1.62.
        double eyeY = anchor == class_2183.class_2184.field_9851 ? y + height * 0.85 : y;
        double dx = target.field_1352 - x;
        double dy = target.field_1351 - eyeY;
        double dz = target.field_1350 - z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        // Unlike the game, yaw is not wrapped to -180..180: dx = -1, dz = -1 gives -225 here,
        // where the game gives 135.
        this.yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    /** discard() */
    public void method_31472() { this.removed = true; }

    /** getCommandSource(): a source for this entity, its server and its permission level. */
    public class_2168 method_5671() {
        return new class_2168(this::receiveCommandOutput, method_5682(), this, method_5477().getString(), getPermissionLevel());
    }

    /** Where command output for this entity goes (host side; a plain entity drops it). */
    protected void receiveCommandOutput(class_2561 text) {}

    /** Moves the entity to a world and position (host side of teleports). */
    protected void moveTo(class_1937 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Marks the entity removed or back (host side). */
    protected void setRemoved(boolean removed) { this.removed = removed; }
}
