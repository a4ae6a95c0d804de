/* Stand-in for Cobblemon's BattleFormat (a Kotlin data class): mod, battle type, Showdown rule set,
   generation and adjustLevel (0 = keep levels, otherwise every battling Pokémon is set to that level
   on a copy). The Companion holds the three generation-9 formats. */
package com.cobblemon.mod.common.battles;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class BattleFormat {
    private static final Set<String> GEN_9_RULES = new LinkedHashSet<>(java.util.List.of("Obtainable", "Past", "Unobtainable"));

    public static final Companion Companion = new Companion();

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        // The rule set is kept as an unmodifiable copy, whereas Cobblemon's data class keeps the
        // given set itself, so later changes to the caller's set don't show up here.
        this.ruleSet = java.util.Collections.unmodifiableSet(new LinkedHashSet<>(ruleSet));
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public static final class Companion {
        private final BattleFormat singles = new BattleFormat("cobblemon", BattleTypes.SINGLES, GEN_9_RULES, 9, 0);
        private final BattleFormat doubles = new BattleFormat("cobblemon", BattleTypes.DOUBLES, GEN_9_RULES, 9, 0);
        private final BattleFormat triples = new BattleFormat("cobblemon", BattleTypes.TRIPLES, GEN_9_RULES, 9, 0);

        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() {
            return singles;
        }

        public BattleFormat getGEN_9_DOUBLES() {
            return doubles;
        }

        public BattleFormat getGEN_9_TRIPLES() {
            return triples;
        }
    }

    public String getMod() {
        return mod;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    public BattleFormat copy(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        return new BattleFormat(mod, battleType, ruleSet, gen, adjustLevel);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BattleFormat other && mod.equals(other.mod) && battleType == other.battleType
                && ruleSet.equals(other.ruleSet) && gen == other.gen && adjustLevel == other.adjustLevel;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mod, battleType, ruleSet, gen, adjustLevel);
    }

    @Override
    public String toString() {
        return "BattleFormat(mod=" + mod + ", battleType=" + battleType + ", ruleSet=" + ruleSet + ", gen=" + gen
                + ", adjustLevel=" + adjustLevel + ")";
    }
}
