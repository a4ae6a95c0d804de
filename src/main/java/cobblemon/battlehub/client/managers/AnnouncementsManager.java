/*
 * Keeps the client's list of announcement messages, which are read from a JSON file in the config
 * directory or replaced by a version number and JSON array passed to updateAnnouncements. Each
 * message string is MiniMessage markup, and parseToNative turns it into native text stored in the
 * shared static list currentAnnouncements. checkUnreadStatus compares the announcements' version
 * number against the last-read version kept in a separate state file to set hasUnread, and
 * markAsRead writes the current version there. load creates the directory and a default config
 * when they are missing, so it also works on a fresh install.
 */
package cobblemon.battlehub.client.managers;

import app.tournament.Translations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class AnnouncementsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final File ARENA_DIR = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub");
    private static final File CONFIG_FILE = new File(ARENA_DIR, "announcements.json");
    private static final File STATE_FILE = new File(ARENA_DIR, "announcements_state.txt");

    /**
     * Cleared and rebuilt by both load and updateAnnouncements; entries follow the order of the
     * message strings.
     */
    public static List<class_2561> currentAnnouncements = new ArrayList<>();
    public static boolean hasUnread = false;
    
    private static int currentVersion = 0;
    /**
     * Holds the message array as JSON text, exactly as last loaded or received; it starts as an
     * empty array.
     */
    private static String rawMessagesJson = "[]";

    public static int getVersion() { return currentVersion; }
    public static String getRawJson() { return rawMessagesJson; }

    /**
     * Version and raw JSON are stored before parsing, so if jsonContent is not an array of strings
     * they are still replaced. In that case the list keeps only the messages parsed before the
     * failure, and the unread check is skipped.
     */
    public static void updateAnnouncements(int version, String jsonContent) {
        try {
            currentAnnouncements.clear();
            currentVersion = version;
            rawMessagesJson = jsonContent;
            
            JsonArray messages = JsonParser.parseString(jsonContent).getAsJsonArray();
            // getAsString requires every element to be a JSON string; a nested object or array
            // throws and lands in the catch below.
            for (int i = 0; i < messages.size(); i++) currentAnnouncements.add(parseToNative(messages.get(i).getAsString()));
            
            checkUnreadStatus();
            System.out.println(Translations.translateFormat("announcements.log.sync_success", version));
        } catch (Exception e) { 
            System.err.println(Translations.translate("announcements.log.sync_error"));
            e.printStackTrace(); 
        }
    }

    public static void load() {
        System.out.println(Translations.translate("announcements.log.loading"));
        currentAnnouncements.clear();
        if (!ARENA_DIR.exists()) ARENA_DIR.mkdirs();
        if (!CONFIG_FILE.exists()) createDefaultConfig();

        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonObject data = GSON.fromJson(reader, JsonObject.class);
            // A missing "version" counts as 1, so with no state file (last read 0) a fresh config
            // shows as unread.
            currentVersion = data.has("version") ? data.get("version").getAsInt() : 1;
            
            // Without the "mensagens" key the list stays empty and rawMessagesJson keeps its
            // previous value.
            if (data.has("mensagens")) {
                JsonArray array = data.getAsJsonArray("mensagens");
                rawMessagesJson = array.toString();
                for (int i = 0; i < array.size(); i++) {
                    currentAnnouncements.add(parseToNative(array.get(i).getAsString()));
                }
            }
            checkUnreadStatus();
        } catch (Exception e) { 
            // On any read or parse failure the list holds a single translated error line, and
            // hasUnread is not recomputed.
            e.printStackTrace();
            currentAnnouncements.add(parseToNative(Translations.translate("gui.announcements.error.load")));
        }
    }

    /**
     * Renders the markup to an Adventure component, serialises that to a section-sign legacy
     * string, and wraps the result as native literal text; any exception falls back to the
     * unparsed input as plain text.
     */
    private static class_5250 parseToNative(String text) {
        try {
            Component vanilla = MiniMessage.miniMessage().deserialize(text);
            class_5250 message = class_2561.method_43470(LegacyComponentSerializer.legacySection().serialize(vanilla));
            
            // The legacy string loses click events, so the URL is read from the MiniMessage tag and re-attached
            if (text.contains("<click:open_url:")) {
                // If a single-quoted tag appears anywhere, the single quote is used, otherwise the
                // double quote. For <click:open_url:'X'>, splitting on the opening gives "X'>…",
                // and splitting that on "'>" leaves X. Only the first URL is attached, and it
                // covers the whole message. An unquoted tag leaves no [1] element, throws, and
                // falls back to plain text.
                String quote = text.contains("<click:open_url:'") ? "'" : "\"";
                String urlPart = text.split("<click:open_url:" + quote)[1].split(quote + ">")[0];
                message = message.method_27694(s -> s.method_10958(new class_2558(class_2558.class_2559.field_11749, urlPart)));
            }
            return message;
        } catch (Exception e) {
            return class_2561.method_43470(text);
        }
    }

    /**
     * A missing, empty or unreadable state file leaves lastRead at 0. Example: version 3 with a
     * stored 2 gives unread, and version 2 with a stored 2 gives read.
     */
    private static void checkUnreadStatus() {
        int lastRead = 0;
        try { if (STATE_FILE.exists()) { FileReader r = new FileReader(STATE_FILE); lastRead = GSON.fromJson(r, Integer.class); r.close(); } } catch (Exception e) {}
        hasUnread = currentVersion > lastRead;
    }

    /**
     * Returns early when nothing is unread, so the state file is only written when the flag
     * actually flips. The version is written as a bare JSON number, which checkUnreadStatus reads
     * back.
     */
    public static void markAsRead() {
        if(!hasUnread) return; 
        hasUnread = false;
        try (FileWriter writer = new FileWriter(STATE_FILE)) { GSON.toJson(currentVersion, writer); } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Writes version 1 and two sample messages under "mensagens", and fills rawMessagesJson; load
     * then reads the same file back and parses these messages.
     */
    private static void createDefaultConfig() {
        try (FileWriter w = new FileWriter(CONFIG_FILE)) {
            JsonObject root = new JsonObject();
            root.addProperty("version", 1);
            JsonArray arr = new JsonArray();
            arr.add("<gradient:gold:yellow><bold>[NEWS]</bold></gradient> <white> Season 1 has started!</white>");
            arr.add("<click:open_url:'https://discord.gg/EXAMPLE'><aqua><u>Join our Discord!</u></aqua></click>");
            root.add("mensagens", arr);
            rawMessagesJson = arr.toString();
            GSON.toJson(root, w);
        } catch(Exception e){ e.printStackTrace(); }
    }
}
