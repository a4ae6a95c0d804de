/*
 * Keeps one shared set of webhook settings and message templates, stored as pretty-printed UTF-8
 * JSON in webhook.json under the cobblemon_battlehub config folder. The first getInstance call
 * runs load, which reads the file, or creates it from defaults when absent. Later calls return the
 * cached object. save writes whatever instance holds, so it should follow load or getInstance.
 */
package cobblemon.battlehub.tournament;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebhookConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("Webhook");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static WebhookConfig instance;

    public boolean enabled = false;
    // Deixamos um placeholder padrão
    public String webhookUrl = "WEBHOOK_URL";

    /**
     * A message template whose braced tokens are left as literal text by this class. With no
     * no-arg constructor, Gson builds it without running field initializers, so any field missing
     * from the JSON becomes null, not its default here.
     */
    public static class WebhookMsg {
        public String content = ""; // Tag (ex: @everyone)
        public String title = "";
        public String description = "";
        public String colorHex = "#8A2BE2";
        public String thumbnailUrl = "";
        public String imageUrl = "";

        public WebhookMsg(String content, String title, String description) {
            this.content = content;
            this.title = title;
            this.description = description;
        }
    }

    // Mensagens Padrão

    public WebhookMsg msgTournamentStart = new WebhookMsg(
        "@everyone",
        "🏆 Tournament {name} has Started!",
        "The bracket has been drawn for the **{participants}** participants.\n\n" +
        "**INITIAL BRACKET:**\n" +
        "{bracket}\n\n" + // Placeholder para a árvore
        "*Good luck to all trainers!*"
    );

    public WebhookMsg msgMatchCalled = new WebhookMsg(
        "",
        "⚔️ New Match Called!",
        "**{phase}** is about to begin!\n\n" +
        "🔸 **{p1}** vs **{p2}**\n\n" +
        "Open your menus and prepare your teams!"
    );

    public WebhookMsg msgMatchWinner = new WebhookMsg(
        "",
        "🔥 Battle Ended!",
        "**{winner}** defeated **{loser}** in **{phase}** and advances in the tournament bracket!"
    );

    public WebhookMsg msgTournamentWinner = new WebhookMsg(
        "@everyone",
        "👑 WE HAVE A CHAMPION!",
        "The grand winner of the **{name}** tournament is **{winner}**!\n\nCongratulations on the victory and thanks to everyone who participated!"
    );


    public static WebhookConfig getInstance() {
        // Only the first call touches disk; afterwards the cached object is returned until load is
        // called again.
        if (instance == null) load();
        return instance;
    }

    public static void load() {
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub");
        // Creates the folder chain on first run so the reader or writer can open the file inside
        // it.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "webhook.json");

        if (file.exists()) {
            try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                instance = GSON.fromJson(reader, WebhookConfig.class);
            } catch (Exception e) {
                LOGGER.error("Error reading webhook.json", e);
                // The broken file is not overwritten, so it stays on disk while defaults are used
                // in memory.
                instance = new WebhookConfig();
            }
            // Arquivo vazio resulta em null
            if (instance == null) instance = new WebhookConfig();
        } else {
            instance = new WebhookConfig();
            // Writes the defaults so an editable file exists, with sending disabled and the
            // placeholder URL.
            save();
        }
    }

    public static void save() {
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "webhook.json");
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            // Rewrites the whole file from the current instance.
            GSON.toJson(instance, writer);
        } catch (Exception e) {
            LOGGER.error("Error saving webhook.json", e);
        }
    }
}
