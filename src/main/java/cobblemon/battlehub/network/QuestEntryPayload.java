/*
 * Describes one quest row with ids and text, progress counters, completion and claim flags, and a
 * reward description. CODEC writes the fields in declaration order and reads them back in that
 * same order. progressFraction turns the two counters into a fraction capped at 1.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QuestEntryPayload(
        String questId,
        String title,
        String description,
        int currentProgress,
        int targetAmount,
        boolean completed,
        boolean claimed,
        String rewardDescription
) {
    /**
     * The layout is three strings, two ints, two booleans and a final string, in this order on
     * both sides. Moving a field on one side only makes the other side misread every field after
     * it.
     */
    public static final class_9139<ByteBuf, QuestEntryPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                class_9135.field_48554.encode(buf, payload.questId());
                class_9135.field_48554.encode(buf, payload.title());
                class_9135.field_48554.encode(buf, payload.description());
                buf.writeInt(payload.currentProgress());
                buf.writeInt(payload.targetAmount());
                buf.writeBoolean(payload.completed());
                buf.writeBoolean(payload.claimed());
                class_9135.field_48554.encode(buf, payload.rewardDescription());
            },
            buf -> new QuestEntryPayload(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    class_9135.field_48554.decode(buf)
            )
    );

    public float progressFraction() {
        // A zero or negative target counts as fully complete, which also keeps the division below
        // from dividing by zero.
        if (targetAmount <= 0) return 1.0f;
        // Capped at 1 so that overshooting progress still reads as full. For example, 3 of 4 gives
        // 0.75, and 6 of 4 gives 1.0.
        return Math.min(1.0f, (float) currentProgress / (float) targetAmount);
    }
}
