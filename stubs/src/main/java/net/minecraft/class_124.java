/*
 * Stand-in for Minecraft's Formatting (intermediary class_124, Mojang ChatFormatting): the sixteen
 * colours, five decorations and RESET in vanilla order, looked up by name as the game does (null for
 * an unknown name), and applied to the adventure style a class_5250 carries.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;

public enum class_124 {
    field_1074("BLACK", NamedTextColor.BLACK, null),
    field_1058("DARK_BLUE", NamedTextColor.DARK_BLUE, null),
    field_1077("DARK_GREEN", NamedTextColor.DARK_GREEN, null),
    field_1062("DARK_AQUA", NamedTextColor.DARK_AQUA, null),
    field_1079("DARK_RED", NamedTextColor.DARK_RED, null),
    field_1064("DARK_PURPLE", NamedTextColor.DARK_PURPLE, null),
    field_1065("GOLD", NamedTextColor.GOLD, null),
    field_1080("GRAY", NamedTextColor.GRAY, null),
    field_1063("DARK_GRAY", NamedTextColor.DARK_GRAY, null),
    field_1078("BLUE", NamedTextColor.BLUE, null),
    field_1060("GREEN", NamedTextColor.GREEN, null),
    field_1075("AQUA", NamedTextColor.AQUA, null),
    field_1061("RED", NamedTextColor.RED, null),
    field_1076("LIGHT_PURPLE", NamedTextColor.LIGHT_PURPLE, null),
    field_1054("YELLOW", NamedTextColor.YELLOW, null),
    field_1068("WHITE", NamedTextColor.WHITE, null),
    field_1051("OBFUSCATED", null, TextDecoration.OBFUSCATED),
    field_1067("BOLD", null, TextDecoration.BOLD),
    field_1055("STRIKETHROUGH", null, TextDecoration.STRIKETHROUGH),
    field_1073("UNDERLINE", null, TextDecoration.UNDERLINED),
    field_1056("ITALIC", null, TextDecoration.ITALIC),
    field_1070("RESET", null, null);

    private static final Map<String, class_124> BY_NAME = new HashMap<>();
    static {
        for (class_124 f : values()) BY_NAME.put(sanitize(f.formattingName), f);
    }

    private final String formattingName;
    private final NamedTextColor color;
    private final TextDecoration decoration;

    class_124(String formattingName, NamedTextColor color, TextDecoration decoration) {
        this.formattingName = formattingName;
        this.color = color;
        this.decoration = decoration;
    }

    /** byName(name): case and non-letters are ignored; null when unknown. */
    public static class_124 method_533(String name) {
        return name == null ? null : BY_NAME.get(sanitize(name));
    }

    private static String sanitize(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    /** Applies this formatting to an adventure style (RESET clears it). */
    Style applyTo(Style style) {
        if (this == field_1070) return Style.empty();
        if (color != null) return style.color(color);
        return style.decoration(decoration, true);
    }

    /**
     * This returns the upper-case name; the game's toString returns the section sign followed by
     * the formatting code.
     */
    @Override public String toString() { return formattingName; }
}
