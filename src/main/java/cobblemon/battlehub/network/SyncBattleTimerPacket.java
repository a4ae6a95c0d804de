/*
 * Carries the battle timer's displayed seconds and phase as two ints, with displaySeconds first.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Sincroniza o timer de batalha (segundos exibidos e fase). */
public record SyncBattleTimerPacket(int displaySeconds, int phase) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemon_battlehub", "sync_battle_timer");
    public static final class_8710.class_9154<SyncBattleTimerPacket> PACKET_ID = new class_8710.class_9154<>(ID);

    /**
     * The encoder and decoder must keep the same field order. Swapping only one side would swap
     * seconds and phase on arrival, with no error raised.
     */
    public static final class_9139<class_2540, SyncBattleTimerPacket> CODEC = class_9139.method_56438(
        (p, buf) -> { buf.method_53002(p.displaySeconds()); buf.method_53002(p.phase()); },
        buf -> new SyncBattleTimerPacket(buf.readInt(), buf.readInt())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return PACKET_ID; }
}
