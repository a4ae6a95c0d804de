/* Stand-in for Cobblemon's ErroredBattleStart: why a battle could not start. */
package com.cobblemon.mod.common.battles;

import java.util.LinkedHashSet;
import java.util.Set;

public class ErroredBattleStart extends BattleStartResult {
    private final Set<BattleStartError> errors = new LinkedHashSet<>();

    public Set<BattleStartError> getErrors() {
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
