package app.tournament;

import cobblemon.battlehub.ladder.Ladder;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * An arena match as the stats code sees it: its ladder, each side's team and the way it closes.
 * Implemented by {@link BattleSession}.
 */
public interface ArenaMatch {
    Ladder getLadder();

    /** The player's team as used in the match (the session's team snapshot). */
    List<UsageEntry> getUsageEntries(class_3222 player);

    /** Marks the match finished with a winner and a loser. */
    void finish(UUID winnerUuid, UUID loserUuid);

    /** Closes the match without a winner. */
    void end();

    /** One Pokémon of a team at the end of a match. */
    final class UsageEntry {
        /**
         * No value is checked on construction, so any key may be null, and level or hp may hold
         * any int, including zero or negatives.
         */
        private final String speciesKey;
        private final String speciesName;
        private final String heldItemKey;
        private final int level;
        private final int hp;
        private final List<String> typeNames;

        /**
         * The type-name list is stored as given, without a copy, so later changes made through the
         * caller's list show in getTypeNames.
         */
        public UsageEntry(String speciesKey, String speciesName, String heldItemKey, int level,
                          int hp, List<String> typeNames) {
            this.speciesKey = speciesKey;
            this.speciesName = speciesName;
            this.heldItemKey = heldItemKey;
            this.level = level;
            this.hp = hp;
            this.typeNames = typeNames;
        }

        public String getSpeciesKey() { return speciesKey; }
        public String getSpeciesName() { return speciesName; }
        public String getHeldItemKey() { return heldItemKey; }
        public int getLevel() { return level; }
        public int getHp() { return hp; }
        public List<String> getTypeNames() { return typeNames; }
    }
}
