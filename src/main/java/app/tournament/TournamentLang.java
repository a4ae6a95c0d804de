/*
 * Holds the tournament message texts in one static map and renders them. loadDefaults builds the
 * built-in texts and merges them into the JSON file under the config directory, writing it back
 * when keys were missing. loadFromJson and toJson swap or export the whole map as JSON. The
 * translate methods look a key up and apply String.format arguments. They either return the plain
 * string, or parse it as MiniMessage and output a class_2561 or section-sign legacy text. Until a
 * load method runs the map is empty, so every lookup returns its key.
 */
package app.tournament;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public class TournamentLang {

    /**
     * HTML escaping is turned off so the MiniMessage tags' angle brackets are written to the file
     * as typed rather than as unicode escapes; pretty printing keeps the file editable by hand.
     */
    private static final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Resolved once at class load, relative to the platform config directory.
     */
    private static final File langFile = new File(FabricLoader.getInstance().getConfigDir().toFile(),
            "cobblemon_battlehub/langs/tournamentslang.json");

    /**
     * Replaced wholesale by loadDefaults and loadFromJson rather than edited in place, so every
     * translate call reads whichever map was assigned last.
     */
    private static Map<String, String> translations = new LinkedHashMap<>();
    
    /**
     * A missing key returns the key itself. Unknown or not-yet-loaded texts therefore show up as
     * their key string instead of as null.
     */
    public static String translate(String key) {
        return translations.getOrDefault(key, key);
    }
    
    /**
     * Example: "gui.tournaments.enrolled" with 3 and 16 gives "<gray>Enrolled:</gray> <white>3 /
     * 16</white>". A wrong argument type or too few arguments makes String.format throw, and the
     * raw template is returned. Extra arguments are ignored. With no arguments the text is never
     * formatted, so a lone % in it cannot fail.
     */
    public static String translateFormat(String key, Object... args) {
        String translation = translate(key);
        if (args.length > 0) {
            try {
                return String.format(translation, args);
            } catch (Exception e) {
                return translation;
            }
        }
        return translation;
    }
    
    /**
     * Serializes the current map with the pretty-printing Gson; loadFromJson accepts the same
     * shape.
     */
    public static String toJson() {
        return gson.toJson(translations);
    }
    
    /**
     * Replaces the whole map with the parsed one, with no merge of defaults and no file write.
     * JSON that parses to null, or fails to parse, leaves the current map in place; a parse error
     * is only printed.
     */
    public static void loadFromJson(String json) {
        try {
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            Map<String, String> loaded = gson.fromJson(json, type);
            if (loaded != null) {
                translations = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed format is swallowed and the unformatted template goes on to MiniMessage. The parsed
     * Adventure component is serialized to JSON text, and that JSON is passed with
     * server.method_30611() to class_2561.class_2562.method_10877 to build the returned
     * class_2561.
     */
    public static class_2561 translateComponent(MinecraftServer server, String key, Object... args) {
        String translation = translate(key);
        if (args.length > 0) {
            try {
                translation = String.format(translation, args);
            } catch (Exception ignored) {}
        }
        Component parsed = MiniMessage.miniMessage().deserialize(translation);
        return class_2561.class_2562.method_10877(
            GsonComponentSerializer.gson().serialize(parsed),
            server.method_30611()
        );
    }

    /**
     * Same formatting and parsing as translateComponent, but it outputs section-sign colour codes.
     * For example, "<red>NO</red>" becomes "§cNO".
     */
    public static String translateLegacy(String key, Object... args) {
        String translation = translate(key);
        if (args.length > 0) {
            try {
                translation = String.format(translation, args);
            } catch (Exception ignored) {}
        }

        Component parsed = MiniMessage.miniMessage().deserialize(translation);
        return LegacyComponentSerializer.legacySection().serialize(parsed);
    }

    /**
     * Keys already in the file keep their values, so edited texts survive. Only keys the file
     * lacks are filled from the defaults below.
     */
    public static void loadDefaults() {
        // A LinkedHashMap keeps the put order, so a freshly written file lists the keys grouped as
        // they appear here.
        Map<String, String> defaultLang = new LinkedHashMap<>();

        // =============================================================================
        // 1. VISUAL INTERFACE (GUI)
        // =============================================================================

        // Main Screen
        defaultLang.put("gui.tournaments.title", "<bold>OFFICIAL TOURNAMENTS</bold>");
        defaultLang.put("gui.tournaments.news", "<bold>📢 NEWS</bold>");
        defaultLang.put("gui.tournaments.news.alert", "<red><bold>❗</bold></red>");
        defaultLang.put("gui.tournaments.empty", "<gray>No official tournaments scheduled at the moment.</gray>");
        defaultLang.put("gui.tournaments.champion", "<bold>🏆 CHAMPION</bold>");
        // The single %s receives the champion's name text; formatting happens only when a caller
        // passes arguments.
        defaultLang.put("gui.tournaments.champion.format", "<yellow>🏆 <white>%s</white> 🏆</yellow>");

        // Status
        defaultLang.put("gui.tournaments.status.upcoming", "<yellow>UPCOMING</yellow>");
        defaultLang.put("gui.tournaments.status.registration", "<green>REGISTRATION OPEN</green>");
        defaultLang.put("gui.tournaments.status.seeding", "<gold>SEEDING IN PROGRESS</gold>");
        defaultLang.put("gui.tournaments.status.in_progress", "<aqua>IN PROGRESS</aqua>");
        defaultLang.put("gui.tournaments.status.finished", "<dark_gray>FINISHED</dark_gray>");

        // Card do Torneio
        defaultLang.put("gui.tournaments.prize", "<gray>Prize:</gray> <white>%s</white>");
        // Takes two integer arguments; passing a String to %d throws inside String.format, and
        // translateFormat then returns this template unformatted.
        defaultLang.put("gui.tournaments.enrolled", "<gray>Enrolled:</gray> <white>%d / %d</white>");
        defaultLang.put("gui.tournaments.register", "REGISTER");
        defaultLang.put("gui.tournaments.registered", "<green>✔ YOU ARE REGISTERED</green>");
        defaultLang.put("gui.tournaments.unregister", "<red>CANCEL REGISTRATION</red>");
        defaultLang.put("gui.tournaments.soon", "<gray>COMING SOON</gray>");

        // Tela de Lista de Jogadores
        defaultLang.put("gui.tournaments.players_title", "<bold>REGISTERED PLAYERS</bold>");
        defaultLang.put("gui.tournaments.players_empty", "<gray>No players on the list yet.</gray>");
        // Takes three arguments in order: an integer for %d, then two strings placed back to back
        // inside the white tag.
        defaultLang.put("gui.tournaments.player_entry", "<gray>#%d  <white>%s%s</white></gray>");
        defaultLang.put("gui.tournaments.player_you", " <yellow>(You)</yellow>");

        // Tela de Anúncios
        defaultLang.put("gui.tournaments.announcements.title", "<bold>NEWS BOARD</bold>");
        defaultLang.put("gui.tournaments.announcements.empty", "<gray>No news at the moment.</gray>");

        // Tela de Preparação (Prep Screen)
        defaultLang.put("gui.tournaments.prep.final", "<gold><bold>GRAND FINAL</bold></gold>");
        defaultLang.put("gui.tournaments.prep.phase", "<aqua><bold>PHASE %s</bold></aqua>");
        defaultLang.put("gui.tournaments.prep.title", "<bold>PREPARATION PHASE - %s</bold>");
        defaultLang.put("gui.tournaments.prep.time", "<gray>Time Left:</gray> <white>%s</white>");
        defaultLang.put("gui.tournaments.tooltip.pokemon", "<gold>%s</gold>");
        defaultLang.put("gui.tournaments.tooltip.level", "<gray>Level: <white>%d</white></gray>");

        // Botões da Preparação
        defaultLang.put("gui.tournaments.ready.waiting", "<yellow>✔ WAITING FOR OPPONENT</yellow>");
        // The 6 here is literal text, not a placeholder.
        defaultLang.put("gui.tournaments.ready.min_pokemon", "<red>Min. 6 Pokémon</red>");
        defaultLang.put("gui.tournaments.ready.button", "<green><bold>I'M READY!</bold></green>");
        // The total of 2 is fixed in the text; only the ready count is filled in.
        defaultLang.put("gui.tournaments.ready.count", "<gray>Ready Players:</gray> <white>%d/2</white>");

        // Erro de Equipe (Team Error)
        defaultLang.put("gui.tournaments.error.title", "<red><bold>⚠ INVALID TEAM</bold></red>");
        defaultLang.put("gui.tournaments.error.ok", "<gray>GOT IT</gray>");

        // Cancelar Inscrição (Confirm Cancel)
        defaultLang.put("gui.tournaments.unregister.title", "<red><bold>Warning!</bold></red>");
        defaultLang.put("gui.tournaments.unregister.desc", "<gray>Are you sure you want to leave?</gray>");
        defaultLang.put("gui.tournaments.unregister.yes", "<green>YES</green>");
        defaultLang.put("gui.tournaments.unregister.no", "<red>NO</red>");

        // Overlay na Tela (Prep Countdown)
        defaultLang.put("gui.tournaments.overlay.phase_prefix", "Phase ");
        defaultLang.put("gui.tournaments.overlay.final", "Grand Final");
        defaultLang.put("gui.tournaments.overlay.title", "<bold>🏆 PREPARATION: %s</bold>");
        // Both values are zero-padded to two digits, so arguments 5 and 7 give "⏱ 05:07".
        defaultLang.put("gui.tournaments.overlay.time", "⏱ %02d:%02d");
        defaultLang.put("gui.tournaments.overlay.ready_count", "⚔ %d/2 Ready");
        defaultLang.put("gui.tournaments.overlay.status_ready", "<green>✔ You: Ready</green>");
        defaultLang.put("gui.tournaments.overlay.status_wait", "<yellow>⚙ Preparing...</yellow>");

        // =============================================================================
        // 2. TOURNAMENT LOGS & API NETWORK
        // =============================================================================
        defaultLang.put("tournament.api.challonge.no_link", "[BHUB - TOURNAMENT] Link not configured.");
        defaultLang.put("tournament.api.log.participants_injected", "[BHUB - TOURNAMENT] Participants injected! Status: %s");
        defaultLang.put("tournament.api.log.conn_failed", "[BHUB - TOURNAMENT] API connection failed.");
        defaultLang.put("tournament.api.log.start_success", "[BHUB - TOURNAMENT] Tournament started! Status: %s");
        defaultLang.put("tournament.api.log.start_error_details", "[BHUB - TOURNAMENT] Error details: %s");
        defaultLang.put("tournament.api.log.start_failed", "[BHUB - TOURNAMENT] Failed to start tournament on external API.");
        // The {} pairs are not String.format specifiers, so translateFormat passes them through
        // unchanged.
        defaultLang.put("tournament.api.log.report_ids_missing", "[BHUB - TOURNAMENT] ERROR: Could not find player IDs. P1: {} P2: {}");
        defaultLang.put("tournament.api.log.report_match_missing", "[BHUB - TOURNAMENT] Match not found on site between {} and {}");
        defaultLang.put("tournament.api.log.report_success", "[BHUB - TOURNAMENT] SUCCESS! Match reported to site. Status: %s");
        defaultLang.put("tournament.api.log.report_critical", "[BHUB - TOURNAMENT] Critical error reporting match result.");
        defaultLang.put("tournament.api.log.sync_success", "[BHUB - TOURNAMENT] Brackets downloaded and updated successfully!");
        defaultLang.put("tournament.api.log.sync_failed", "[BHUB - TOURNAMENT] Failed to fetch bracket data from site.");

        // Local Loader
        defaultLang.put("tournament.loader.log.loaded", "[BHUB - TOURNAMENT] Tournament loaded: %s (ID: %s)");
        defaultLang.put("tournament.loader.log.error_reading", "[BHUB - TOURNAMENT] Error reading tournament file: %s");
        defaultLang.put("tournament.loader.log.error_default", "[BHUB - TOURNAMENT] Error generating default tournament.");

        // Discord Webhook
        defaultLang.put("webhook.log.send_error", "[BHUB - TOURNAMENT] Error sending Embed webhook to Discord.");

        // Tournament Manager Core Logs
        defaultLang.put("tournament.manager.log.reloaded", "[BHUB - TOURNAMENT] System reloaded. Active tournaments: %d");
        defaultLang.put("tournament.manager.log.save_error", "[BHUB - TOURNAMENT] Error saving tournament states.");
        defaultLang.put("tournament.manager.log.states_restored", "[BHUB - TOURNAMENT] Tournament states and brackets successfully restored!");
        defaultLang.put("tournament.manager.log.load_error", "[BHUB - TOURNAMENT] Error loading tournament states.");
        defaultLang.put("tournament.manager.log.debug_winner", "[BHUB - TOURNAMENT DEBUG] Winner command triggered for %s | Pos: %s");
        defaultLang.put("tournament.manager.log.debug_critical", "[BHUB - TOURNAMENT DEBUG] Critical Error: Match '%s' does not exist in memory!");

        // Timeouts, Warnings & Match Alerts
        defaultLang.put("tournament.manager.alert.timeout", "<red><bold>[BHUB - TOURNAMENT]</bold> ⏰ Time's up! Walkover (W.O.) victory applied in %s.</red>");
        defaultLang.put("tournament.manager.alert.match_called", "<yellow><bold>[BHUB - TOURNAMENT]</bold> <gray>[%s]</gray> <white>Match <yellow>%s</yellow> has been called! Open the menu to prepare your team.</white></yellow>");
        defaultLang.put("tournament.manager.bossbar.prep", "Preparation");
        defaultLang.put("tournament.manager.bossbar.final", "Grand Final");
        defaultLang.put("tournament.manager.bossbar.phase", "Phase %s");
        defaultLang.put("tournament.manager.bossbar.title", "<yellow><bold>🏆 Tournament %s</bold> <gray>|</gray> <aqua>%s</aqua> <white>in progress!</white></yellow>");

        // Registration Blocks & Errors
        defaultLang.put("tournament.manager.error.not_open", "<red><bold>[BHUB - TOURNAMENT]</bold> Tournament not found or not open!</red>");
        defaultLang.put("tournament.manager.error.not_enough_players", "<red><bold>[BHUB - TOURNAMENT]</bold> Not enough players! (Minimum: %d)</red>");
        defaultLang.put("tournament.manager.error.closed_registration", "<red><bold>[BHUB - TOURNAMENT]</bold> The tournament is not open for registration!</red>");
        defaultLang.put("tournament.manager.error.full", "<red><bold>[BHUB - TOURNAMENT]</bold> The tournament is already full!</red>");

        // Discord Webhook Texts & Messages
        defaultLang.put("tournament.manager.discord.bracket_link", "🔗 **Follow the official bracket with images here:**\n%s");
        defaultLang.put("tournament.manager.discord.win_final", "in the Tournament \"%s\" in the Grand Final and became the Champion!!");
        defaultLang.put("tournament.manager.discord.win_phase", "in the Tournament \"%s\" Phase \"%s\" Match \"%s\" and advanced to the next phase!!");
        defaultLang.put("tournament.manager.discord.win_generic", "in the Tournament \"%s\" and advanced to the next phase!!");

        // Administration Command Feedbacks (Green/Yellow/Red Responses)
        defaultLang.put("tournament.command.reload_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Configurations and active interface reloaded successfully!</green>");
        defaultLang.put("tournament.command.match_called", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Match called for preparation inside block: <white>%s</white></green>");
        defaultLang.put("tournament.command.prep_started", "<aqua><bold>[BHUB - TOURNAMENT]</bold> ✔ Preparation sequence manually initiated for block: <white>%s</white></aqua>");
        defaultLang.put("tournament.command.battle_started", "<gold><bold>[BHUB - TOURNAMENT]</bold> ⚔ Battle session hard-started directly into the arena!</gold>");
        defaultLang.put("tournament.command.forcewin_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Winner updated! Block <yellow>%s</yellow> overridden. Declared: <white>%s</white></green>");
        defaultLang.put("tournament.command.clear_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ All active registrations wiped for tournament: <white>%s</white></green>");
        defaultLang.put("tournament.command.cancel_success", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Tournament <white>%s</white> has been terminated and brackets erased.</red>");
        defaultLang.put("tournament.command.roll_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Initial seeding generated and match distribution completed!</green>");
        defaultLang.put("tournament.command.addbot_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Phantom bot '<gray>[BOT] %s</gray>' loaded into registration slot for <white>%s</white></green>");
        // %s accepts any argument type, so a numeric count formats here without a conversion
        // error.
        defaultLang.put("tournament.command.fill_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Bracket optimization complete: <yellow>%s</yellow> phantom bots injected into the slots.</green>");
        defaultLang.put("tournament.command.webhook_success", "<green><bold>[BHUB - TOURNAMENT]</bold> ✔ Last bracket successfully resent to the Discord Webhook!</green>");
        defaultLang.put("tournament.command.match_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Match block '<white>%s</white>' cannot be found or verified.</red>");
        defaultLang.put("tournament.command.players_offline", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Action blocked. One or more active match combatants are offline.</red>");
        defaultLang.put("tournament.command.players_offline_bot", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Action blocked. Cannot process instant arena generation for bots or offline targets.</red>");
        defaultLang.put("tournament.command.ladder_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Critical: Active ruleset configuration (Ladder Profile) is missing from the system.</red>");
        defaultLang.put("tournament.command.battle_start_failed", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Critical: The internal instance failed to allocate or initialize the battle engine session.</red>");
        defaultLang.put("tournament.command.tournament_not_found", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Targeted tournament identifier could not be validated.</red>");
        defaultLang.put("tournament.command.tournament_full", "<red><bold>[BHUB - TOURNAMENT]</bold> ⚠ Error: Registration limit satisfied. No empty bracket slots remain.</red>");
        // Carrega ou mescla com arquivo existente
        langFile.getParentFile().mkdirs();
        // mkdirs just above creates the langs directory, which saveToFile relies on in every
        // branch below.
        if (langFile.exists()) {
            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                Map<String, String> loaded = gson.fromJson(reader, type);
                if (loaded != null) {
                    // Tracks whether the merge changed anything, so an up-to-date file is not
                    // rewritten on every load.
                    boolean added = false;
                    for (Map.Entry<String, String> entry : defaultLang.entrySet()) {
                        // Only absent keys are copied in, so a user's changed value always beats
                        // the default. Keys in the file that no longer appear in the defaults are
                        // kept as they are.
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            added = true;
                        }
                    }
                    translations = loaded;
                    if (added) saveToFile();
                } else {
                    // A file whose content parses to null is replaced by the defaults on disk.
                    translations = defaultLang;
                    saveToFile();
                }
            } catch (Exception e) {
                // On a read or parse failure the defaults are used only in memory and the file is
                // left as it was, so its contents can still be repaired by hand.
                e.printStackTrace();
                translations = defaultLang;
            }
        } else {
            // First run: the defaults become the map and are written out as the new file.
            translations = defaultLang;
            saveToFile();
        }
    }

    /**
     * Overwrites the file in UTF-8 with the current map as pretty JSON. A write failure is only
     * printed, so the in-memory map and the file can differ.
     */
    private static void saveToFile() {
        try (FileWriter writer = new FileWriter(langFile, StandardCharsets.UTF_8)) {
            gson.toJson(translations, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
