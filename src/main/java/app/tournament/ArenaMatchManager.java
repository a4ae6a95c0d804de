package app.tournament;

import net.minecraft.class_3222;

/**
 * Looks up the arena match a player is in; the matches are the battle sessions kept by
 * {@link BattleManager}.
 */
public final class ArenaMatchManager {
    private static final ArenaMatchManager INSTANCE = new ArenaMatchManager();

    private ArenaMatchManager() {
    }

    public static ArenaMatchManager getInstance() {
        return INSTANCE;
    }

    /** The player's current match, or null when the player is in none. */
    public ArenaMatch getMatchFor(class_3222 player) {
        // Delegates on every call and stores nothing itself, so the answer always follows
        // BattleManager's current sessions.
        return BattleManager.getInstance().getBattleOfPlayer(player);
    }
}
