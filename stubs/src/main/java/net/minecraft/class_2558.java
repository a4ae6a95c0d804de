/* Stand-in for Minecraft's ClickEvent (intermediary class_2558): an action and its value, turned
   into adventure's click event when put on a style. */
package net.minecraft;

import net.kyori.adventure.text.event.ClickEvent;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    ClickEvent asAdventure() {
        // Minecraft also has file, page and copy actions.
        return switch (action) {
            case field_11749 -> ClickEvent.openUrl(value);
            case field_11750 -> ClickEvent.runCommand(value);
            case field_11745 -> ClickEvent.suggestCommand(value);
        };
    }

    /** ClickEvent.Action */
    public enum class_2559 {
        /** OPEN_URL */ field_11749,
        /** RUN_COMMAND */ field_11750,
        /** SUGGEST_COMMAND */ field_11745
    }
}
