/* Stand-in for Minecraft's ServerPlayerInteractionManager (intermediary class_3225): holds a
   player's game mode (survival at first). */
package net.minecraft;

public class class_3225 {
    private class_1934 gameMode = class_1934.field_9215;

    /** getGameMode() */
    public class_1934 method_14257() {
        return gameMode;
    }

    void setGameMode(class_1934 gameMode) {
        this.gameMode = gameMode;
    }
}
