/* Stand-in for Cobblemon's IllegalActionChoiceException: thrown by BattleActor.setActionResponses
   when an answer is not allowed for its slot. */
package com.cobblemon.mod.common.exception;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public class IllegalActionChoiceException extends IllegalArgumentException {
    private final transient BattleActor actor;

    public IllegalActionChoiceException(BattleActor actor, String message) {
        super(message);
        this.actor = actor;
    }

    public BattleActor getActor() {
        return actor;
    }
}
