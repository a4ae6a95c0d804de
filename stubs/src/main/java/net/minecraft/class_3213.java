/* Stand-in for Minecraft's ServerBossBar (intermediary class_3213, Mojang ServerBossEvent): a boss bar
   shown to players; nothing is drawn, so the players it is shown to are not kept. */
package net.minecraft;

import java.util.UUID;

public class class_3213 extends class_1259 {
    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    /** clearPlayers() */
    public void method_14094() {
    }

    /** addPlayer(player) */
    public void method_14088(class_3222 player) {
    }

    /** removePlayer(player) */
    public void method_14089(class_3222 player) {
    }
}
