/*
 * Fires the cinematic action camera when the newest battle message reports a move being used,
 * aimed at the first battling class_1297 whose method_5477().getString() text appears in that
 * message. On the first call it looks up static fields of the class_name
 * "name.modid.client.BattleLogger" by reflection. If all of them resolve, messages are read from
 * that logger's current entry or its early buffer. Otherwise they come from battle.getMessages().
 * All state is static and shared across calls: the one-time lookup flags, the cached Field handles
 * and the last message seen, which stops one message from firing twice in a row.
 */
package app.tournament;

import cobblemon.battlehub.client.CinematicCamera;

import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

public class ActionCamTrigger {

    /**
     * Set before the lookup runs, so reflection is tried at most once per run, even when it fails.
     */
    private static boolean hooksInitialized = false;
    /**
     * True only once all three Field handles resolved; any lookup failure leaves it false and the
     * battle's own messages are used.
     */
    private static boolean hooksReady = false;
    private static Field currentLogField = null;
    private static Field earlyMessageBufferField = null;
    private static Field messagesField = null;
    
    /**
     * Holds the lowercased previous message for de-duplication.
     */
    private static String lastMessage = "";

    public static void triggerOnMessage(List<class_1297> battlingEntities, ClientBattle battle) {
        if (!hooksInitialized) {
            hooksInitialized = true;
            try {
                Class<?> loggerClass = Class.forName("name.modid.client.BattleLogger");
                try {
                    currentLogField = loggerClass.getDeclaredField("currentLog");
                    currentLogField.setAccessible(true);
                    earlyMessageBufferField = loggerClass.getDeclaredField("earlyMessageBuffer");
                    earlyMessageBufferField.setAccessible(true);
                    Class<?> logEntryClass = Class.forName("name.modid.client.BattleLogger$BattleLogEntry");
                    messagesField = logEntryClass.getDeclaredField("messages");
                    messagesField.setAccessible(true);
                    hooksReady = true;
                    System.out.println("[BattleHUB] Integrado com sucesso ao Cobblemon Battle Extras!");
                } catch (Exception e) {
                    System.out.println("[BattleHUB] Falha ao extrair fields do Battle Extras: " + e.getMessage());
                }
            } catch (Exception e) {}
        }

        String msg = null;

        if (hooksReady) {
            try {
                List<?> messages = null;
                // Static field, so the receiver is null; when no log entry is current, the early
                // buffer is read instead.
                Object logEntry = currentLogField.get(null);
                
                if (logEntry != null && messagesField != null) {
                    messages = (List<?>) messagesField.get(logEntry);
                } else if (earlyMessageBufferField != null) {
                    messages = (List<?>) earlyMessageBufferField.get(null);
                }

                if (messages != null && !messages.isEmpty()) {
                    // The last element is taken as the newest message; a non-String element throws
                    // ClassCastException, which is swallowed and leaves msg null.
                    msg = (String) messages.get(messages.size() - 1);
                }
            } catch (Exception ignored) {}
        } else {
            if (battle.getMessages() != null) {
                // The whole list's toString() becomes the text searched, so any change anywhere in
                // the list counts as a new message.
                msg = battle.getMessages().toString();
            }
        }

        if (msg == null || msg.isEmpty()) return;

        String cleanMsg = msg.toLowerCase();
        // For example, "Pikachu used Thunderbolt!" arriving twice in a row triggers only once, and
        // a case-only difference also counts as the same message.
        if (cleanMsg.equals(lastMessage)) return;
        lastMessage = cleanMsg;

        // Se a mensagem informar que um Pokémon usou um ataque, ativa a câmera (PT-BR ou EN-US)
        if (cleanMsg.contains(" used ") || cleanMsg.contains(" usou ")) {
            for (class_1297 entity : battlingEntities) {
                // Matching is a lowercased substring test in list order; the first hit wins, and
                // break keeps it to one camera trigger per message.
                if (cleanMsg.contains(entity.method_5477().getString().toLowerCase())) {
                    // Any entity that can match must be a class_1309, or this cast throws.
                    CinematicCamera.triggerActionCam((class_1309) entity);
                    break;
                }
            }
        }
    }
}
