/* Stand-in for Minecraft's Style (intermediary class_2583): an immutable text style, kept as an
   adventure Style. */
package net.minecraft;

import net.kyori.adventure.text.format.Style;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(Style.empty());

    private final Style style;

    class_2583(Style style) {
        this.style = style;
    }

    /** withClickEvent(ClickEvent) */
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(style.clickEvent(clickEvent == null ? null : clickEvent.asAdventure()));
    }

    Style asAdventure() {
        return style;
    }
}
