/* Stand-in for Minecraft's TextHandler (intermediary class_5225, Mojang StringSplitter): measures
   text at the stand-in font's fixed width per character and wraps it into lines no wider than asked,
   breaking at newlines, after spaces where it can, and inside a word only when the word alone is
   too wide. Styles and formatting codes are not kept. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    /** wrapLines(text, maxWidth, style) */
    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) {
        List<class_5348> lines = new ArrayList<>();
        for (String line : wrap(text, maxWidth)) lines.add(class_2561.method_43470(line));
        return lines;
    }

    /** The lines of a text wrapped to maxWidth (host side, shared with the stand-in font). */
    static List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / class_327.CHAR_WIDTH);
        for (String paragraph : class_327.shown(text).split("\n", -1)) {
            int[] cps = paragraph.codePoints().toArray();
            int start = 0;
            while (cps.length - start > maxChars) {
                int end = start + maxChars;
                int space = -1;
                for (int i = end; i > start; i--) {
                    if (cps[i] == ' ') { space = i; break; }
                }
                if (space > start) {
                    lines.add(new String(cps, start, space - start));
                    start = space + 1;
                } else {
                    lines.add(new String(cps, start, maxChars));
                    start = end;
                }
            }
            lines.add(new String(cps, start, cps.length - start));
        }
        return lines;
    }
}
