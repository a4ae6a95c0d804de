package cobblemon.battlehub.client;

import cobblemon.battlehub.network.PostMatchResultsPacket;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;

public final class PostMatchClientState {
    // Queue (not a single slot) so results that arrive in quick succession
    // all get shown, in order.
    private static final Deque<PostMatchResultsPacket> QUEUE = new ArrayDeque<>();

    private PostMatchClientState() {}

    public static void queue(PostMatchResultsPacket packet) {
        if (packet == null) return;
        // Added even when a results screen is already open; that screen reads later entries
        // through poll().
        QUEUE.addLast(packet);
        class_310 client = class_310.method_1551();
        // A screen is opened only when none is showing, so packets that arrive while another
        // screen is open wait in the queue.
        if (client.field_1755 == null) {
            client.method_1507(new PostMatchScreen());
        }
    }

    static PostMatchResultsPacket poll() {
        return QUEUE.pollFirst();
    }
}
