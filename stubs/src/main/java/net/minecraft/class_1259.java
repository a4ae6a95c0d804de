/* Stand-in for Minecraft's BossBar (intermediary class_1259, Mojang BossEvent): name, colour, style
   and progress of a boss bar; nothing is drawn. */
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID uuid;
    private class_2561 name;
    /**
     * Colour and style are fixed at construction here, unlike the game's bar, which has setters
     * for both.
     */
    private final class_1260 color;
    private final class_1261 style;
    private float percent = 1.0f;

    protected class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.style = style;
    }

    /** setName(text) */
    public void method_5413(class_2561 name) {
        this.name = name;
    }

    /** setPercent(percent) */
    public void method_5408(float percent) {
        this.percent = percent;
    }

    /** BossBar.Color */
    public enum class_1260 {
        /** PINK */ field_5788,
        /** BLUE */ field_5780,
        /** RED */ field_5784,
        /** GREEN */ field_5785,
        /** YELLOW */ field_5782,
        /** PURPLE */ field_5783,
        /** WHITE */ field_5786
    }

    /** BossBar.Style */
    public enum class_1261 {
        /** PROGRESS */ field_5795,
        /** NOTCHED_6 */ field_5796,
        /** NOTCHED_10 */ field_5791,
        /** NOTCHED_12 */ field_5793,
        /** NOTCHED_20 */ field_5790
    }
}
