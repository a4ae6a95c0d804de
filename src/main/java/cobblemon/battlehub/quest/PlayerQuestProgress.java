package cobblemon.battlehub.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One player's quest state, stored as JSON (Gson) in {@code quest_progress.progress_data}:
 * progress per quest id, the completed and claimed ids, when the daily and weekly quests were
 * last refreshed and which quests were given out for the current day and week.
 */
public class PlayerQuestProgress {
    private Map<String, Integer> progress = new HashMap<>();
    private Set<String> completed = new HashSet<>();
    private Set<String> claimed = new HashSet<>();
    /**
     * Stays 0 until set, meaning no refresh has been recorded yet.
     */
    private long lastDailyRefreshMs;
    private long lastWeeklyRefreshMs;
    private List<String> dailyQuestIds = new ArrayList<>();
    private List<String> weeklyQuestIds = new ArrayList<>();

    public int getProgress(String questId) {
        // An id never seen reads as 0.
        return progress.getOrDefault(questId, 0);
    }

    /**
     * Stored as given, with no clamp, and the completed set is not touched here.
     */
    public void setProgress(String questId, int value) {
        progress.put(questId, value);
    }

    /**
     * True once marked, or once progress reaches the target. For example, progress 5 with target 5
     * counts without markCompleted, and a target of 0 counts for any untouched id.
     */
    public boolean isCompleted(String questId, int target) {
        return completed.contains(questId) || getProgress(questId) >= target;
    }

    /**
     * A marked quest stays complete even if its progress is later set lower.
     */
    public void markCompleted(String questId) {
        completed.add(questId);
    }

    public boolean isClaimed(String questId) {
        return claimed.contains(questId);
    }

    public void markClaimed(String questId) {
        // The set ignores duplicates, so marking twice has no further effect.
        claimed.add(questId);
    }

    /** Forgets the progress, completion and claim of one quest. */
    public void reset(String questId) {
        // Clearing all three lets the quest be completed and claimed again.
        progress.remove(questId);
        completed.remove(questId);
        claimed.remove(questId);
    }

    public long getLastDailyRefreshMs() { return lastDailyRefreshMs; }
    public void setLastDailyRefreshMs(long lastDailyRefreshMs) { this.lastDailyRefreshMs = lastDailyRefreshMs; }
    public long getLastWeeklyRefreshMs() { return lastWeeklyRefreshMs; }
    public void setLastWeeklyRefreshMs(long lastWeeklyRefreshMs) { this.lastWeeklyRefreshMs = lastWeeklyRefreshMs; }
    /**
     * The getters return the stored lists themselves and the setters keep the list passed in, so
     * edits through either reference change this progress.
     */
    public List<String> getDailyQuestIds() { return dailyQuestIds; }
    public void setDailyQuestIds(List<String> dailyQuestIds) { this.dailyQuestIds = dailyQuestIds; }
    public List<String> getWeeklyQuestIds() { return weeklyQuestIds; }
    public void setWeeklyQuestIds(List<String> weeklyQuestIds) { this.weeklyQuestIds = weeklyQuestIds; }
}
