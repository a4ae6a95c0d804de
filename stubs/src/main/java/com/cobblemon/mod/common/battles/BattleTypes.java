/* Stand-in for Cobblemon's BattleTypes: singles, doubles and triples. */
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleType SINGLES = of("singles", 1);
    public static final BattleType DOUBLES = of("doubles", 2);
    public static final BattleType TRIPLES = of("triples", 3);

    private BattleTypes() {
    }

    private static BattleType of(String name, int slots) {
        return new BattleType() {
            @Override
            public int getSlotsPerActor() {
                return slots;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
