/*
 * Keeps the last 50 non-blank chat messages in one shared static list; every access is
 * synchronized, and readers get an unmodifiable copy taken at that moment.
 */
package cobblemon.battlehub.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatState {

    private ChatState() {}

    private static final int MAX_MESSAGES = 50;
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void addMessage(String message) {
        if (message == null || message.isBlank()) {
            return;
        }

        messages.add(message);
        // Past 50 entries the oldest is dropped, so the 51st add removes the first message.
        if (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
    }

    public static synchronized List<String> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
