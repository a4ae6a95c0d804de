/* Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109, Mojang
   SimpleSoundInstance): a sound event with its pitch; nothing is played. */
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float pitch;

    private class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /** master(sound, pitch): a UI sound. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        // The game's master also fixes the volume at 0.25; this stub keeps only the sound and
        // pitch.
        return new class_1109(sound, pitch);
    }

    @Override
    public String toString() {
        return sound + " pitch " + pitch;
    }
}
