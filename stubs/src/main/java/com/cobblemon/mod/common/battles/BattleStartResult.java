/* Stand-in for Cobblemon's BattleStartResult: what BattleBuilder returns, a SuccessfulBattleStart or an
   ErroredBattleStart. */
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {
}
