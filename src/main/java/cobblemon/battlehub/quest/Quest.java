package cobblemon.battlehub.quest;

/**
 * One quest definition from {@code QuestCatalog}. The filter (null for none) is a ladder id
 * fragment such as "doubles", a lower-case type name, or the turns a weekly long match must
 * exceed, depending on the objective.
 */
public class Quest {
    private final String id;
    private final QuestObjective objective;
    private final String title;
    private final String description;
    /**
     * Progress reaching this value marks the quest completed.
     */
    private final int targetAmount;
    private final String filter;
    private final QuestReward reward;
    /**
     * Changes how WIN_FAST and PLAY_LONG read the target and filter in QuestManager, so a quest of
     * those kinds must keep the flag it was written for.
     */
    private final boolean daily;

    public Quest(String id, QuestObjective objective, String title, String description, int targetAmount,
                 String filter, QuestReward reward, boolean daily, boolean permanent) {
        this.id = id;
        this.objective = objective;
        this.title = title;
        this.description = description;
        this.targetAmount = targetAmount;
        this.filter = filter;
        this.reward = reward;
        this.daily = daily;
    }

    public String getId() { return id; }
    public QuestObjective getObjective() { return objective; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getTargetAmount() { return targetAmount; }
    public String getFilter() { return filter; }
    public QuestReward getReward() { return reward; }
    public boolean isDaily() { return daily; }
}
