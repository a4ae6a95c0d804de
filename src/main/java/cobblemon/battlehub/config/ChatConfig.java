/*
 * Holds the chat channel ids, command words and tab labels as static fields with built-in
 * defaults. They are persisted as pretty-printed JSON in cobblemon_battlehub/chatconfig.json under
 * the Fabric config directory. load and save move the fields through the ChatConfigData shape.
 * getAsJson and updateFromServer use the same shape to exchange the fields as a JSON string
 * without touching the file.
 */
package cobblemon.battlehub.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

public class ChatConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, from FabricLoader's config directory.
     */
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/chatconfig.json");

    public static String globalChannelId = "global";
    public static String localChannelId = "local";
    public static String globalCommand = "g";
    public static String localCommand = "l";
    public static String tabGlobalName = "GLOBAL";
    public static String tabLocalName = "LOCAL";

    /**
     * Each null key falls back to its default, so a file missing some keys still loads. If Gson
     * returns null, as for an empty file, or parsing throws, the current field values stay
     * unchanged.
     */
    public static void load() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                ChatConfigData data = GSON.fromJson(reader, ChatConfigData.class);
                if (data != null) {
                    globalChannelId = data.globalChannelId != null ? data.globalChannelId : "global";
                    localChannelId = data.localChannelId != null ? data.localChannelId : "local";
                    globalCommand = data.globalCommand != null ? data.globalCommand : "g";
                    localCommand = data.localCommand != null ? data.localCommand : "l";
                    tabGlobalName = data.tabGlobalName != null ? data.tabGlobalName : "GLOBAL";
                    tabLocalName = data.tabLocalName != null ? data.tabLocalName : "LOCAL";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Writes whatever the fields hold at this point, which are the defaults unless
            // something assigned them earlier.
            save(); // Cria o default se não existir
        }
    }

    public static void save() {
        // Creates the cobblemon_battlehub folder if needed; write errors are only printed.
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            ChatConfigData data = new ChatConfigData();
            data.globalChannelId = globalChannelId;
            data.localChannelId = localChannelId;
            data.globalCommand = globalCommand;
            data.localCommand = localCommand;
            data.tabGlobalName = tabGlobalName;
            data.tabLocalName = tabLocalName;
            GSON.toJson(data, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same six keys as the file, so the result can be passed straight to
     * updateFromServer.
     */
    public static String getAsJson() {
        ChatConfigData data = new ChatConfigData();
        data.globalChannelId = globalChannelId;
        data.localChannelId = localChannelId;
        data.globalCommand = globalCommand;
        data.localCommand = localCommand;
        data.tabGlobalName = tabGlobalName;
        data.tabLocalName = tabLocalName;
        return GSON.toJson(data);
    }

    /**
     * Unlike load, there is no default fallback: {"globalCommand":"g"} sets the other five fields
     * to null. Nothing is written to disk.
     */
    public static void updateFromServer(String json) {
        try {
            ChatConfigData data = GSON.fromJson(json, ChatConfigData.class);
            if (data != null) {
                globalChannelId = data.globalChannelId;
                localChannelId = data.localChannelId;
                globalCommand = data.globalCommand;
                localCommand = data.localCommand;
                tabGlobalName = data.tabGlobalName;
                tabLocalName = data.tabLocalName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson matches JSON keys to these field names, so renaming one changes the file and message
     * format.
     */
    static class ChatConfigData {
        String globalChannelId;
        String localChannelId;
        String globalCommand;
        String localCommand;
        String tabGlobalName;
        String tabLocalName;
    }
}
