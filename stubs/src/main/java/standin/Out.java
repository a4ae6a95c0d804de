/*
 * Stand-in host: what the mod sends, as the host prints it. Every line is kept whole, so tests can
 * read and clear them, and printed to standard output (on one line, long ones cut; unless echo is
 * off): [to Name] chat, [actionbar Name], [console], [title Name], [subtitle Name], [kick Name],
 * [payload Name] id decoded-payload, [payload-error Name] and [host] (the host's own notes). Plain
 * text is class_2561.getString().
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public final class Out {
    /** One printed line: its kind, who it went to (null for console and host), its text, and the
     *  object behind it (the class_2561, or the decoded payload). */
    public record Line(String kind, String who, String text, Object value) {
        @Override
        public String toString() {
            return "[" + kind + (who == null ? "" : " " + who) + "] " + text;
        }
    }

    /** Whether lines are also printed to standard output. */
    public static volatile boolean echo = true;

    private static final List<Line> LINES = new ArrayList<>();

    private Out() {}

    public static void add(String kind, String who, class_2561 text) {
        add(kind, who, text.getString(), text);
    }

    public static void add(String kind, String who, String text, Object value) {
        Line line = new Line(kind, who, text, value);
        synchronized (LINES) {
            LINES.add(line);
        }
        if (echo) System.out.println(oneLine(line.toString()));
    }

    /** The echoed form: on one line, long texts cut (the kept line stays whole). */
    private static String oneLine(String text) {
        String flat = text.replaceAll("\\s*\\R\\s*", " ");
        return flat.length() <= 400 ? flat : flat.substring(0, 400) + " ... (" + flat.length() + " chars)";
    }

    /** Every line kept since the last clear, oldest first. */
    public static List<Line> entries() {
        synchronized (LINES) {
            return List.copyOf(LINES);
        }
    }

    /** Every line kept since the last clear, as printed. */
    public static List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Line line : entries()) out.add(line.toString());
        return out;
    }

    /** The payloads of a type delivered to a player since the last clear, decoded, oldest first. */
    public static <T> List<T> payloads(String playerName, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Line line : entries()) {
            if (line.kind().equals("payload") && line.who().equals(playerName) && type.isInstance(line.value())) {
                out.add(type.cast(line.value()));
            }
        }
        return out;
    }

    public static void clear() {
        synchronized (LINES) {
            LINES.clear();
        }
    }
}
