package cobblemon.battlehub.client;

import cobblemon.battlehub.network.QuestEntryPayload;
import cobblemon.battlehub.network.SyncQuestDataPacket;

import java.util.List;

/**
 * The client's copy of the last quest sync: the three quest lists and when the daily and weekly
 * sets were last refreshed on the server.
 */
public final class QuestClientState {

    private QuestClientState() {}

    private static List<QuestEntryPayload> dailyQuests = List.of();
    private static List<QuestEntryPayload> weeklyQuests = List.of();
    private static List<QuestEntryPayload> permanentQuests = List.of();

    /**
     * Public fields, written only by update here, that the pages read directly.
     */
    public static long lastDailyRefreshMs = 0L;
    public static long lastWeeklyRefreshMs = 0L;

    /** Replaces everything with the packet's contents; its lists are never null. */
    public static void update(SyncQuestDataPacket packet) {
        // Each list is replaced whole, not merged, so a quest missing from the packet disappears.
        dailyQuests = packet.dailyQuests();
        weeklyQuests = packet.weeklyQuests();
        permanentQuests = packet.permanentQuests();
        lastDailyRefreshMs = packet.lastDailyRefreshMs();
        lastWeeklyRefreshMs = packet.lastWeeklyRefreshMs();
    }

    public static List<QuestEntryPayload> getDailyQuests() {
        return dailyQuests;
    }

    public static List<QuestEntryPayload> getWeeklyQuests() {
        return weeklyQuests;
    }

    public static List<QuestEntryPayload> getPermanentQuests() {
        return permanentQuests;
    }
}
