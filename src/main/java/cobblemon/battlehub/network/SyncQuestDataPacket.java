/*
 * Bundles the daily, weekly and permanent quest lists with two refresh timestamps into one packet.
 * The constructor replaces null lists with empty ones and stores unmodifiable copies, so the codec
 * can loop without null checks. On the wire, each list is an int count followed by that many
 * entries encoded by QuestEntryPayload.CODEC. The lists go in daily, weekly, permanent order,
 * followed by the two longs.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SyncQuestDataPacket(
    List<QuestEntryPayload> dailyQuests,
    List<QuestEntryPayload> weeklyQuests,
    List<QuestEntryPayload> permanentQuests,
    long lastDailyRefreshMs,
    long lastWeeklyRefreshMs
) implements class_8710 {

    public SyncQuestDataPacket(
        List<QuestEntryPayload> dailyQuests,
        List<QuestEntryPayload> weeklyQuests,
        List<QuestEntryPayload> permanentQuests,
        long lastDailyRefreshMs,
        long lastWeeklyRefreshMs
    ) {
        // List.copyOf throws on null elements, so a list containing null fails at construction
        // rather than during encoding.
        this.dailyQuests = dailyQuests != null ? List.copyOf(dailyQuests) : List.of();
        this.weeklyQuests = weeklyQuests != null ? List.copyOf(weeklyQuests) : List.of();
        this.permanentQuests = permanentQuests != null ? List.copyOf(permanentQuests) : List.of();
        this.lastDailyRefreshMs = lastDailyRefreshMs;
        this.lastWeeklyRefreshMs = lastWeeklyRefreshMs;
    }

    public static final class_8710.class_9154<SyncQuestDataPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_battlehub", "sync_quest_data"));

    public static final class_9139<ByteBuf, SyncQuestDataPacket> CODEC = class_9139.method_56438(
        (packet, buf) -> {
            buf.writeInt(packet.dailyQuests().size());
            for (QuestEntryPayload q : packet.dailyQuests()) {
                QuestEntryPayload.CODEC.encode(buf, q);
            }
            buf.writeInt(packet.weeklyQuests().size());
            for (QuestEntryPayload q : packet.weeklyQuests()) {
                QuestEntryPayload.CODEC.encode(buf, q);
            }
            buf.writeInt(packet.permanentQuests().size());
            for (QuestEntryPayload q : packet.permanentQuests()) {
                QuestEntryPayload.CODEC.encode(buf, q);
            }
            buf.writeLong(packet.lastDailyRefreshMs());
            buf.writeLong(packet.lastWeeklyRefreshMs());
        },
        (buf) -> {
            // Decoding mirrors the encoder. For example, two daily quests, no weekly quests and
            // one permanent quest read as count 2, two entries, count 0, count 1, one entry, and
            // then both timestamps.
            int dailySize = buf.readInt();
            // The count read from the buffer is used directly as the initial capacity, and a
            // negative count makes ArrayList throw.
            List<QuestEntryPayload> dailyQuests = new ArrayList<>(dailySize);
            for (int i = 0; i < dailySize; i++) {
                dailyQuests.add(QuestEntryPayload.CODEC.decode(buf));
            }
            int weeklySize = buf.readInt();
            List<QuestEntryPayload> weeklyQuests = new ArrayList<>(weeklySize);
            for (int i = 0; i < weeklySize; i++) {
                weeklyQuests.add(QuestEntryPayload.CODEC.decode(buf));
            }
            int permanentSize = buf.readInt();
            List<QuestEntryPayload> permanentQuests = new ArrayList<>(permanentSize);
            for (int i = 0; i < permanentSize; i++) {
                permanentQuests.add(QuestEntryPayload.CODEC.decode(buf));
            }
            long lastDailyRefreshMs = buf.readLong();
            long lastWeeklyRefreshMs = buf.readLong();
            // Decoding goes through the canonical constructor, so the decoded lists are also
            // copied into unmodifiable lists.
            return new SyncQuestDataPacket(dailyQuests, weeklyQuests, permanentQuests, lastDailyRefreshMs, lastWeeklyRefreshMs);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
