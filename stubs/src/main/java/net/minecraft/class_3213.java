/* Stand-in for Minecraft's ServerBossBar (intermediary class_3213, Mojang ServerBossEvent): a boss bar
   with the players who see it; nothing is drawn. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    /** clearPlayers() */
    public void method_14094() {
        players.clear();
    }

    /** addPlayer(player) */
    public void method_14088(class_3222 player) {
        players.add(player);
    }

    /** removePlayer(player) */
    public void method_14089(class_3222 player) {
        players.remove(player);
    }

    /** The players who see the bar (host side). */
    public Collection<class_3222> getPlayers() {
        return new ArrayList<>(players);
    }
}
