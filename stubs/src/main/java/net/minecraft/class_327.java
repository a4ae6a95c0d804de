/* Stand-in for Minecraft's TextRenderer (intermediary class_327, Mojang Font): no glyphs are loaded;
   every character is CHAR_WIDTH (6) scaled pixels wide and a line is 9 high, so widths and wrapping
   (through class_5225) feed the layout as a plain monospaced font would. Formatting codes (section
   sign and one character) are not shown and take no room. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** The width of every character, in scaled pixels. */
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    private final class_5225 handler = new class_5225();

    /** getWidth(String): formatting codes (the section sign and the character after it) take no room. */
    public int method_1727(String text) {
        String shown = shown(text);
        return shown.codePointCount(0, shown.length()) * CHAR_WIDTH;
    }

    /** getWidth(OrderedText) */
    public int method_30880(class_5481 text) {
        return method_1727(plain(text));
    }

    /** wrapLines(text, width) */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        // Styles are lost because each line is wrapped from the plain string and comes back
        // unstyled. The game's wrapped lines keep their styles.
        for (String line : class_5225.wrap(text.getString(), width)) lines.add(ordered(line));
        return lines;
    }

    /** getTextHandler() */
    public class_5225 method_27527() {
        return handler;
    }

    /** An OrderedText that visits the code points of a string, unstyled (host side). */
    public static class_5481 ordered(String text) {
        return visitor -> {
            int index = 0;
            for (int cp : text.codePoints().toArray()) {
                if (!visitor.accept(index, class_2583.field_24360, cp)) return false;
                index += Character.charCount(cp);
            }
            return true;
        };
    }

    /** A string as the font shows it: without its formatting codes (host side). */
    public static String shown(String text) {
        return text.indexOf('\u00a7') < 0 ? text : text.replaceAll("\u00a7.?", "");
    }

    /** The plain characters an OrderedText visits (host side). */
    public static String plain(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
