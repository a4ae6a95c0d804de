package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Sincroniza os brackets de torneio para o cliente.
 *
 * @param multiBracketJson JSON com os brackets
 * @param prepBlocoId      ID do bloco em preparação
 * @param prepDeadlineMs   prazo da preparação (epoch ms)
 */
public record SyncBracketPayload(
    String multiBracketJson,
    String prepBlocoId,
    long   prepDeadlineMs
) implements class_8710 {

    public static final class_8710.class_9154<SyncBracketPayload> ID = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "sync_bracket")
    );

    /**
     * Fields are encoded in declaration order, JSON, block ID, then deadline, and decoded into the
     * canonical constructor in that same order.
     */
    public static final class_9139<class_9129, SyncBracketPayload> CODEC =
        class_9139.method_56436(
            class_9135.field_48554, SyncBracketPayload::multiBracketJson,
            class_9135.field_48554, SyncBracketPayload::prepBlocoId,
            class_9135.field_48551, SyncBracketPayload::prepDeadlineMs,
            SyncBracketPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
