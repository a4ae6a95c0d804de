package cobblemon.battlehub.quest;

/**
 * What a quest counts; {@link QuestManager#onBattleFinished} advances each kind after a match.
 */
public enum QuestObjective {
    PLAY_MATCHES,
    WIN_MATCHES,
    WIN_RANKED,
    /**
     * Consecutive wins; any loss sets progress back to 0.
     */
    WIN_STREAK,
    PLAY_RANKED,
    PLAY_CASUAL,
    USE_TYPE,
    WIN_FAST,
    PLAY_LONG,
    WIN_BY_FORFEIT,
    PLAY_NO_FORFEIT,
    PLAY_MONOTYPE,
    KNOCKOUT_TOTAL,
    MASTER_MONOTYPE
}
