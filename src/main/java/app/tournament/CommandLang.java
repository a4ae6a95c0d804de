/*
 * Keeps the mod's command, chat and log messages as a string map that starts from built-in
 * MiniMessage templates, is merged with a JSON file in the Fabric config directory, and is then
 * read through lookup and formatting helpers. loadOrCreate has to run first; until it does, the
 * map is empty and translate returns every key unchanged. formatText and formatLegacy both look a
 * key up through translate, fill %-style arguments with String.format, parse the result as
 * MiniMessage and serialize the component for output. toJson and loadFromJson swap the whole map
 * as JSON in memory without touching the file, and saveToFile is the one method here that writes
 * the file.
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

/**
 * All state is static, so every caller in the process shares one message table. Any reload through
 * loadOrCreate or loadFromJson replaces the map reference for all later lookups.
 */
public class CommandLang {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The path is resolved once, when the class loads, under the Fabric config directory. Both the
     * reader in loadOrCreate and the writer in saveToFile use this same File.
     */
    private static final File langFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/langs/commandlang.json");

    /**
     * Starts empty and is replaced wholesale rather than edited in place. A LinkedHashMap keeps
     * insertion order, so a first-time save lists keys in the same order as the defaults below.
     */
    private static Map<String, String> messages = new LinkedHashMap<>();

    /**
     * Falls back to the key itself when no entry exists, so a lookup never returns null. For
     * example, translate("foo.bar") on a map without that key yields "foo.bar", which then shows
     * up verbatim in chat.
     */
    public static String translate(String key) {
        return messages.getOrDefault(key, key);
    }

    /**
     * The output is the same map-of-strings shape that loadFromJson parses, so toJson followed by
     * loadFromJson round-trips the table.
     */
    public static String toJson() {
        return gson.toJson(messages);
    }

    /**
     * Replaces the table without merging in defaults. Keys absent from the supplied JSON then
     * resolve to themselves through translate, and nothing is written to disk.
     */
    public static void loadFromJson(String json) {
        try {
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            // Gson returns null when the text holds the JSON literal null; that case falls through
            // and the current map is kept.
            Map<String, String> loaded = gson.fromJson(json, type);
            if (loaded != null) {
                // The parsed map is swapped in as a whole. On a parse exception the catch below
                // prints the trace and the old map also stays in place.
                messages = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a key into a chat component. The template is fetched, formatted, parsed by
     * MiniMessage, and converted to Gson JSON. That JSON and server.method_30611() are passed to
     * class_2561.class_2562.method_10877, and its result is returned.
     */
    public static class_2561 formatText(MinecraftServer server, String key, Object... args) {
        String text = translate(key);
        // String.format runs only when arguments are given. With no arguments, a template
        // containing %% or %s keeps those characters as written.
        if (args.length > 0) {
            try {
                // A mismatch between template and arguments, such as a %d given a String, throws
                // an IllegalFormatException. It is swallowed, and the unformatted template is
                // shown, raw % markers included. Templates that use {} markers are left untouched
                // by String.format.
                text = String.format(text, args);
            } catch (Exception ignored) {}
        }
        // MiniMessage parses the tags after formatting, so tags passed in as arguments are parsed
        // too. For example, top10.entry's "WinRate: %s%d%%" with "<green>" and 55 becomes
        // "WinRate: <green>55%" before parsing, and the number shows in green.
        Component component = MiniMessage.miniMessage().deserialize(text);
        return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(component), server.method_30611());
    }

    /**
     * Same lookup, format and parse steps as formatText, but it produces a plain String with §
     * color codes. This suits places that take text rather than a component.
     */
    public static String formatLegacy(String key, Object... args) {
        String text = translate(key);
        // The same rule as in formatText applies: arguments trigger formatting, and a format
        // exception leaves the template as it was.
        if (args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (Exception ignored) {}
        }
        Component component = MiniMessage.miniMessage().deserialize(text);
        // The legacySection serializer writes colors and decorations as §-prefixed codes. Click
        // and hover events, such as those in command.fixbattle.notice.received, have no form in
        // that output and are dropped.
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    /**
     * Builds the built-in table, then reconciles it with the file on disk. The file's values win
     * for keys it already has, defaults fill the gaps, and keys present only in the file are kept.
     */
    public static void loadOrCreate() {
        // A fresh LinkedHashMap on each call means reloading never shares a map with an earlier
        // load.
        Map<String, String> defaults = new LinkedHashMap<>();

        // The <reset> tag ends the gold bold style, so text placed after the prefix starts
        // unstyled.
        defaults.put("system.prefix", "<gold><bold>[BattleHUB]</bold> <reset>");

        defaults.put("main.word.none", "<gray>None</gray>");
        defaults.put("main.error.player_not_found", "<red><bold>[BattleHUB]</bold> Player not found or has no statistics recorded yet.</red>");
        defaults.put("main.error.no_commands_in_battle", "<red><bold>[BattleHUB]</bold> You cannot execute commands during a match.</red>");

        defaults.put("command.error.player_only", "<red><bold>[BattleHUB]</bold> Only in-game players can execute this command.</red>");
        defaults.put("command.error.no_stats", "<red><bold>[BattleHUB]</bold> No statistics found for this player.</red>");
        defaults.put("command.error.dimension_not_found", "<red><bold>[BattleHUB]</bold> The arena dimension (%s) was not found on the server.</red>");
        defaults.put("command.error.same_player", "<red><bold>[BattleHUB]</bold> You must specify two different players.</red>");
        defaults.put("command.error.invalid_ladder", "<red><bold>[BattleHUB]</bold> Invalid ladder specified: <white>%s</white></red>");

        defaults.put("tournament.spectating", "<green><bold>[BattleHUB]</bold> You are now spectating the tournament match!</green>");
        defaults.put("tournament.error.ladder_not_found", "<red><bold>[BattleHUB]</bold> ⚠ Server Error: Tournament ladder configuration not found.</red>");
        defaults.put("tournament.error.invalid_team", "<red><bold>[BattleHUB]</bold> Your team does not meet the requirements for the active Tournament. Please check levels, banned items, and party size.</red>");
        defaults.put("tournament.notice.team_ready", "<green><bold>[BattleHUB]</bold> ✔ Valid team! Your status is now set to READY.</green>");
        defaults.put("tournament.admin_alert.started", "<gold><bold>⚠ [BattleHUB - Tournament]</bold> Match Block %s has been automatically started!</gold>");
        defaults.put("tournament.error.battle_start_failed", "<red><bold>[BattleHUB]</bold> Failed to initiate the battle. Please contact an administrator.</red>");
        defaults.put("tournament.error.opponent_offline", "<red><bold>[BattleHUB - Tournament]</bold> Your opponent is offline. Please await administrator assistance.</red>");
        defaults.put("tournament.command.webhook_success", "<green><bold>[BattleHUB - Tournament]</bold> The latest bracket state has been successfully pushed to the Discord Webhook.</green>");

        // These five duel entries carry no tags and no [BattleHUB] marker. Both formatters still
        // run them through MiniMessage, which leaves plain text unstyled.
        defaults.put("main.duel.error.offline", "The target player is offline or does not exist.");
        defaults.put("main.duel.error.self", "You cannot challenge yourself.");
        defaults.put("main.duel.error.busy_menu", "Player %s currently has an interface open.");
        defaults.put("main.duel.error.busy_battle", "Player %s is already engaged in a battle.");
        defaults.put("main.duel.notice.sent", "Duel invitation successfully dispatched to %s!");
        defaults.put("main.duel.error.inviter_offline", "<red><bold>[BattleHUB]</bold> The challenging player is no longer online.</red>");
        defaults.put("main.duel.notice.declined", "<red><bold>[BattleHUB]</bold> %s has declined your duel challenge.</red>");
        defaults.put("main.duel.error.opponent_busy", "<red><bold>[BattleHUB]</bold> The opponent is currently busy.</red>");
        defaults.put("main.duel.error.inviter_busy", "<red><bold>[BattleHUB]</bold> The inviter is currently busy.</red>");
        defaults.put("main.duel.notice.accepted", "<green><bold>[BattleHUB]</bold> %s accepted the challenge! Initializing arena...</green>");
        defaults.put("main.duel.notice.starting", "<green><bold>[BattleHUB]</bold> Match against %s is starting now...</green>");

        defaults.put("command.status.header", "<gold>━━━ <bold>BattleHUB Status</bold> ━━━</gold>");
        defaults.put("command.status.season", "<gray>Current Season: <white>%s</white></gray>");
        defaults.put("command.status.arenas", "<gray>Available Arenas: <green>%d</green> <gray>/ <white>%d</white> total</gray>");
        defaults.put("command.status.battles", "<gray>Active Matches: <yellow>%d</yellow></gray>");
        defaults.put("command.status.queue", "<gray>Players in Queue: <aqua>%d</aqua></gray>");

        defaults.put("command.rules.header", "<gold>━━━ <bold>Rules Summary</bold> ━━━</gold>");
        defaults.put("command.rules.entry", "<yellow>%s</yellow><dark_gray>:</dark_gray> <gray>%s</gray>");

        defaults.put("command.season.header", "<gold>━━━ <bold>Current Season Overview</bold> ━━━</gold>");
        defaults.put("command.season.name", "<gray>Title: <white>%s</white></gray>");
        defaults.put("command.season.info", "<gray>Season Number: <white>%d</white>   <gray>ID: <dark_gray>%s</dark_gray></gray>");
        defaults.put("command.season.ranked_players", "<gray>Ranked Participants: <white>%d</white></gray>");

        // The two suffix entries are not full lines. One of them fills the %s in
        // command.stats.header, for example "Statistics: Yours" or "Statistics: of
        // <white>Name</white>".
        defaults.put("command.stats.suffix.self", "Yours");
        defaults.put("command.stats.suffix.other", "of <white>%s</white>");
        defaults.put("command.stats.header", "<gold>━━━ <bold>Statistics: %s</bold> ━━━</gold>");
        // The two %s slots take a rank name followed by either command.stats.rank_details or
        // command.stats.unranked, which is why both of those start with a space.
        defaults.put("command.stats.rank", "<gray>Rank: <white>%s%s</white></gray>");
        // The values for #%d and %d are a placement and a total count. Given 3 and 40, this yields
        // " (#3 of 40)" in dark gray inside gray parentheses.
        defaults.put("command.stats.rank_details", " <gray>(<dark_gray>#%d</dark_gray> of <dark_gray>%d</dark_gray>)</gray>");
        defaults.put("command.stats.unranked", " <dark_gray>(Unranked)</dark_gray>");
        defaults.put("command.stats.rating", "<gray>Rank Points (RP): <yellow>%d</yellow>   <gray>Ranked Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.stats.casual", "<gray>Casual Record: <green>%d</green>W <red>%d</red>L   <gray>Total Matches: <white>%d</white></gray>");

        defaults.put("command.leave.forfeit", "<red><bold>[BattleHUB]</bold> You have left the arena and forfeited the match.</red>");
        defaults.put("command.leave.opponent_forfeit", "<green><bold>[BattleHUB]</bold> Your opponent fled the arena. You are victorious!</green>");
        defaults.put("command.leave.not_in_battle", "<red><bold>[BattleHUB]</bold> You are not currently in an active match.</red>");

        // These fixbattle entries open tags without closing them. MiniMessage applies an unclosed
        // tag to the rest of the string, so the whole message takes that style.
        defaults.put("command.fixbattle.error.not_in_battle", "<red><bold>[BattleHUB]</bold> You are not in an active battle to fix.");
        defaults.put("command.fixbattle.error.no_opponent", "<red><bold>[BattleHUB]</bold> Could not find your opponent.");
        defaults.put("command.fixbattle.error.already_requested", "<yellow><bold>[BattleHUB]</bold> Your opponent has already requested a fix! Use /fixbattle confirm or click the button in chat.");
        defaults.put("command.fixbattle.notice.sent", "<green><bold>[BattleHUB]</bold> Fix request sent! Waiting for your opponent to confirm.");
        // The \n puts the confirm button on a second chat line. Clicking it runs "/fixbattle
        // confirm", and hovering shows the nested green text. Both work only in formatText output,
        // because formatLegacy drops events.
        defaults.put("command.fixbattle.notice.received", "<yellow>Your opponent reported a bug and requested to cancel the match safely.</yellow>\n<green><bold><click:run_command:'/fixbattle confirm'><hover:show_text:'<green>This will end the battle safely for both players.'>[CLICK HERE TO CONFIRM AND CANCEL]</hover></click></bold></green>");
        defaults.put("command.fixbattle.error.expired", "<red>No active fix request found, or the request has expired.");
        defaults.put("command.fixbattle.success", "<green>Match safely cancelled! No rating points were lost.");

        defaults.put("command.quests.header", "<gold>━━━ <bold>Active Quests</bold> ━━━</gold>");
        defaults.put("command.quests.daily", "<yellow><bold>Daily</bold></yellow> <dark_gray>(Resets in 24h):</dark_gray>");
        defaults.put("command.quests.no_daily", "  <dark_gray>No active daily quests available.</dark_gray>");
        defaults.put("command.quests.weekly", "<aqua><bold>Weekly</bold></aqua> <dark_gray>(Resets in 7 days):</dark_gray>");
        defaults.put("command.quests.no_weekly", "  <dark_gray>No active weekly quests available.</dark_gray>");
        defaults.put("command.quests.claimed", " <dark_gray>[Claimed]</dark_gray>");
        defaults.put("command.quests.completed", " <green>[Completed! Open interface to claim]</green>");
        // This template takes six arguments in order: two strings, two integers for the progress
        // count, then two strings. A wrong count or type trips the format exception path, and the
        // raw template is shown instead.
        defaults.put("command.quests.format", "  %s%s <dark_gray>(%d/%d)</dark_gray> <gray>— %s%s</gray>");
        defaults.put("command.quests.footer", "<dark_gray>Open the main interface using <gray>/battlehub</gray> to claim completed quests.</dark_gray>");

        defaults.put("command.reload.success", "<green><bold>[BattleHUB]</bold> Configurations and language caches successfully reloaded.</green>");
        defaults.put("command.clearqueue.broadcast", "<yellow><bold>[BattleHUB]</bold> The matchmaking queue has been cleared by a server administrator.</yellow>");
        defaults.put("command.clearqueue.success", "<green><bold>[BattleHUB]</bold> Matchmaking queue wiped.</green>");

        defaults.put("command.admin.status.header", "<gold>━━━ <bold>[Admin] Global Status</bold> ━━━</gold>");
        // The · and ━ characters in these entries are not ASCII. The file is read and written as
        // UTF-8 so they survive a save and reload.
        defaults.put("command.admin.status.season", "<gray>Season: <white>%s</white> <dark_gray>(ID: %s · #%d)</dark_gray></gray>");
        defaults.put("command.admin.status.arenas", "<gray>Arenas: <green>%d free</green>  <yellow>%d in use</yellow>  <gray>/ <white>%d total</white></gray>");
        defaults.put("command.admin.status.timer", "<gray>Action Timer: <white>%ds</white></gray>");
        defaults.put("command.admin.status.ladders", "<gray>Active Ranked Ladders: <white>%d</white></gray>");
        defaults.put("command.forcestart.error", "<red><bold>[BattleHUB]</bold> Unable to force start. Ensure arenas are available and players are free.</red>");
        defaults.put("command.forcestart.success", "<green><bold>[BattleHUB]</bold> Match forced: <white>%s</white> vs <white>%s</white> [<yellow>%s</yellow>] <dark_gray>(Session: %s)</dark_gray></green>");
        defaults.put("command.end.not_in_battle", "<red><bold>[BattleHUB]</bold> Player <white>%s</white> is not currently in a match.</red>");
        defaults.put("command.end.success", "<green><bold>[BattleHUB]</bold> Match forcefully terminated for <white>%s</white>.</green>");
        defaults.put("command.pardon.success", "<green><bold>[BattleHUB]</bold> Ranked queue penalty for <white>%s</white> successfully revoked.</green>");
        defaults.put("command.pardon.notify", "<green><bold>[BattleHUB - Leaver Buster]</bold> An administrator has pardoned your penalties. Your queue is now unlocked.</green>");
        defaults.put("command.resetall.success", "<green><bold>[BattleHUB]</bold> Ranked ladder statistics reset for ALL players on the server.</green>");
        defaults.put("command.resetplayer.success", "<green><bold>[BattleHUB]</bold> Ranked statistics for <white>%s</white> have been reset.</green>");
        defaults.put("command.resetplayer.notify", "<yellow><bold>[BattleHUB]</bold> Your ranked statistics have been reset by an administrator.</yellow>");

        defaults.put("command.admin.season.header", "<gold>━━━ <bold>[Admin] Season Management</bold> ━━━</gold>");
        defaults.put("command.admin.season.archived", "<gray>Archived Seasons: <white>%d</white></gray>");
        defaults.put("command.admin.season.footer", "<yellow>Syntax: <white>/battlehub season rollover [name]</white> to finalize the current season.</yellow>");
        defaults.put("command.rollover.success", "<green><bold>[BattleHUB]</bold> Season rollover complete! <gray>Previous: <white>%s</white> → New: <green>%s</green></gray></green>");
        defaults.put("command.rollover.broadcast", "<gold><bold>★ [BattleHUB]</bold> Season <white>%s</white> has concluded! A new season, <green>%s</green>, has just begun!</gold>");

        defaults.put("command.admin.stats.header", "<gold>━━━ <bold>[Admin] Analytics — <white>%s</white></bold> ━━━</gold>");
        defaults.put("command.admin.stats.uuid", "<gray>UUID: <dark_gray>%s</dark_gray></gray>");
        defaults.put("command.admin.stats.ladder", "<gray>Ladder: <white>%s</white></gray>");
        defaults.put("command.admin.stats.rank_elo", "<gray>Rank: <white>%s</white>   <gray>RP/Elo: <yellow>%d</yellow></gray>");
        defaults.put("command.admin.stats.ranked_wl", "<gray>Ranked Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.admin.stats.casual_wl", "<gray>Casual Record: <green>%d</green>W <red>%d</red>L</gray>");
        defaults.put("command.admin.stats.total", "<gray>Total Engagements: <white>%d</white></gray>");
        defaults.put("command.admin.stats.position", "<gray>Global Placement: <white>%s</white></gray>");
        // These two entries are alternatives that fill the %s of command.admin.stats.position. For
        // example, 5 and 120 give "Global Placement: #5 of 120".
        defaults.put("command.admin.stats.position.val", "#%d of %d");
        defaults.put("command.admin.stats.position.unranked", "Unranked");

        defaults.put("command.admin.leaderboard.header", "<gold>━━━ <bold>[Admin] Leaderboard — <white>%s</white> <dark_gray>(Top %d)</dark_gray></bold> ━━━</gold>");
        defaults.put("command.admin.leaderboard.empty", "<dark_gray>Insufficient data recorded for this ladder.</dark_gray>");
        defaults.put("command.admin.leaderboard.entry", "<dark_gray>#%d</dark_gray> <white>%s</white> <gray>|</gray> <yellow>%d RP</yellow> <gray>|</gray> <green>%d</green>W <red>%d</red>L");

        defaults.put("command.admin.arenas.header", "<gold>━━━ <bold>[Admin] Physical Arenas</bold> ━━━</gold>");
        defaults.put("command.admin.arenas.info", "<gray>Total Capacity: <white>%d</white>   <gray>Idle: <green>%d</green>   <gray>Occupied: <yellow>%d</yellow></gray>");

        defaults.put("command.admin.battles.header", "<gold>━━━ <bold>[Admin] Ongoing Sessions</bold> ━━━</gold>");
        defaults.put("command.admin.battles.empty", "<dark_gray>No registered BattleHUB sessions at the moment.</dark_gray>");
        defaults.put("command.admin.battles.count", "<gray>%d active match(es) detected:</gray>");
        // The fourth %s takes one of the two ladder entries that follow. The last %s is shown in
        // square brackets at the end of the line.
        defaults.put("command.admin.battles.entry", "<gray>Arena <yellow>%d</yellow> <dark_gray>|</dark_gray> <white>%s</white> <gray>vs</gray> <white>%s</white>%s <dark_gray>[%s]</dark_gray>");
        defaults.put("command.admin.battles.ladder.yes", " <gray>|</gray> <gold>%s</gold>");
        defaults.put("command.admin.battles.ladder.no", " <gray>|</gray> <dark_gray>No Ladder</dark_gray>");

        defaults.put("command.rotate.success", "<green><bold>[BattleHUB]</bold> Daily shop rotation forced successfully.</green>");
        defaults.put("command.resetstock.success", "<green><bold>[BattleHUB]</bold> Purchase history and limits for <yellow>%s</yellow> have been cleared.</green>");
        defaults.put("command.resetstock.notify", "<yellow><bold>[BattleHUB]</bold> Your shop purchase limits were reset by an administrator.</yellow>");

        defaults.put("command.top10.wait", "<yellow><bold>[BattleHUB]</bold> Generating Global Usage Report. This may cause a slight TPS drop...</yellow>");
        defaults.put("command.top10.error_db", "<red><bold>[BattleHUB]</bold> Database access failure during report generation.</red>");
        defaults.put("command.top10.header", "<gold>━━━ <bold>Top 10 Ranked Meta Picks</bold> ━━━</gold>");
        // %% becomes a single % after String.format. Without arguments, formatting is skipped and
        // "%%" would appear literally.
        defaults.put("command.top10.entry", "<yellow>#%d</yellow> <white>%s</white> <gray>— Usage: <aqua>%dx</aqua> | WinRate: %s%d%%</gray>");
        defaults.put("command.top10.empty", "<dark_gray>Insufficient battle data to generate meta report.</dark_gray>");
        defaults.put("command.top10.error_gen", "<red><bold>[BattleHUB]</bold> Critical error generating report. Check console logs.</red>");

        defaults.put("command.admin.structures.list.header", "<gold>━━━ <bold>Physical Structure Locations</bold> ━━━</gold>");
        defaults.put("command.admin.structures.list.entry", "<gray>Arena ID <yellow>%d</yellow> <dark_gray>|</dark_gray> Center: X=<white>%d</white> Y=<white>%d</white> Z=<white>%d</white></gray>");
        defaults.put("command.admin.structures.clear.start", "<yellow><bold>[BattleHUB]</bold> Initiating arena obliteration sequence... Expect server lag.</yellow>");
        defaults.put("command.admin.structures.clear.wiped", "<green><bold>[BattleHUB]</bold> Structure for Arena %d successfully wiped.</green>");
        defaults.put("command.admin.structures.clear.success", "<green><bold>[BattleHUB]</bold> All physical arena blocks have been removed from the dimension.</green>");

        defaults.put("command.admin.tp.not_found", "<red><bold>[BattleHUB]</bold> Arena ID %d not found in the structural JSON file.</red>");
        defaults.put("command.admin.tp.success", "<green><bold>[BattleHUB]</bold> Safely teleported to Arena <yellow>%d</yellow> (%s).</green>");
        defaults.put("command.admin.structures.build.start", "<yellow><bold>[BattleHUB]</bold> Initiating batch structure construction...</yellow>");
        defaults.put("command.admin.structures.build.built", "<green><bold>[BattleHUB]</bold> Schematic deployed for Arena <yellow>%d</yellow> at <white>X:%d Y:%d Z:%d</white>.</green>");
        defaults.put("command.admin.structures.build.none", "<red><bold>[BattleHUB]</bold> No schematic deployments executed. Check IDs in arenas.json.</red>");
        defaults.put("command.admin.structures.build.success", "<green><bold>[BattleHUB]</bold> Construction phase complete. %d arena(s) spawned.</green>");

        // The reward.log, database and arena log entries use {} markers rather than % specifiers.
        // String.format does not fill {} markers, so formatText and formatLegacy would leave them
        // as literal braces.
        defaults.put("reward.log.milestone_no_cmds", "[BattleHUB] Milestone '{}' reached by {} but no commands configured.");
        defaults.put("reward.log.milestone_granted", "[BattleHUB] Milestone '{}' granted to {}.");
        defaults.put("reward.log.season_disabled", "[BattleHUB] Season end rewards disabled — skipping '{}'.");
        defaults.put("reward.log.season_no_config", "[BattleHUB] No season config found — skipping distribution.");
        defaults.put("reward.log.season_no_ladders", "[BattleHUB] No ranked ladders active — skipping season rewards.");
        defaults.put("reward.log.ladder_no_players", "[BattleHUB] No participants on ladder '{}' — skipping rewards.");
        defaults.put("reward.log.processing_ladder", "[BattleHUB] Processing season '{}' rewards for ladder '{}' ({} eligible players).");
        defaults.put("reward.log.placement_too_few_games", "[BattleHUB] {} is rank #{} on '{}' but has too few matches ({} < {}) — skipping placement tier.");
        defaults.put("reward.log.placement_offline", "[BattleHUB] Rank #{} player {} on '{}' is offline — skipping (No offline delivery configured).");
        defaults.put("reward.log.placement_granted", "[BattleHUB] Placement reward (Top {}) granted to {} [Rank #{}, Ladder '{}'].");
        defaults.put("reward.log.participation_offline", "[BattleHUB] Participation-eligible player {} on '{}' is offline — skipping.");
        defaults.put("reward.log.participation_granted", "[BattleHUB] Participation reward granted to {} [{} matches, Ladder '{}'].");
        defaults.put("reward.log.season_complete", "[BattleHUB] Season '{}' distribution complete. {} reward(s) pushed.");
        defaults.put("reward.log.cmd_executed", "[BattleHUB] [{}] Payload execution: {}");
        defaults.put("reward.log.cmd_syntax_error", "[BattleHUB] [{}] Command syntax exception — CMD='{}', Error='{}'");
        defaults.put("reward.log.cmd_unexp_error", "[BattleHUB] [{}] Internal exception processing payload '{}'");
        defaults.put("reward.log.eval_error", "[BattleHUB] Milestone evaluation failure '{}': {}");

        defaults.put("reward.chat.milestone", "<gold><bold>✦ Milestone Reward</bold> <gray>— %s</gray></gold>");
        defaults.put("reward.chat.season_placement", "<gold><bold>★ Season Reward</bold> <gray>— Top %d in <white>%s</white> <dark_gray>(Season %s)</dark_gray></gray></gold>");
        defaults.put("reward.chat.season_participation", "<green><bold>✦ Participation Reward</bold> <gray>— Season <white>%s</white> has concluded!</gray></green>");
        defaults.put("server.config.log.dir_error", "[BattleHUB] Failed to create the main configuration directory.");
        defaults.put("server.config.log.load_error", "[BattleHUB] Failed to load server_config.json. Falling back to default settings.");
        defaults.put("server.config.log.save_error", "[BattleHUB] Failed to save the server_config.json file.");
        defaults.put("preset.ban.log.error", "[BattleHUB] Failed to read ban preset JSON file: %s");
        // This entry ends in ": " with nothing after it, so any detail has to be appended to the
        // translated string.
        defaults.put("log.shop.image_error", "[BattleHUB] Failed to fetch remote texture: ");
        defaults.put("database.log.config_generated", "[BattleHUB] Database config storage.json generated.");
        defaults.put("database.log.mysql_success", "[BattleHUB] MySQL Database connected and verified.");
        defaults.put("database.log.sqlite_success", "[BattleHUB] SQLite local storage engaged.");
        defaults.put("database.log.connection_error", "[BattleHUB] FATAL: Database connection establishment failed.");
        defaults.put("database.log.table_error", "[BattleHUB] Schema validation failed during table creation.");
        defaults.put("database.log.close_error", "[BattleHUB] Graceful shutdown failure on database connection.");
        defaults.put("database.log.save_error", "[BattleHUB] Thread commit failed for table {}");
        defaults.put("database.log.load_error", "[BattleHUB] Fetch operation failed for table {}");
        defaults.put("database.log.load_all_error", "[BattleHUB] Aggregate fetch operation failed for table {}");
        defaults.put("main.log.loaded_ban_presets", "[BattleHUB] Loaded %d active Ban Presets into memory.");
        defaults.put("arena.config.log.load_fail", "[BattleHUB] Failed to load arenas.json, generating default fallback.");
        defaults.put("arena.config.log.created", "[BattleHUB] arenas.json generated with 10 default arenas.");
        defaults.put("arena.config.log.save_fail", "[BattleHUB] Failed to save arenas.json configuration file.");
        defaults.put("arena.log.already_initialized", "[BattleHUB] ArenaManager service is already running.");
        defaults.put("arena.log.init_failed_dimension", "[BattleHUB] Failed to bind physical arenas — Dimension {} not registered.");
        defaults.put("arena.log.layout_outdated", "[BattleHUB] Arena schematic version outdated or missing. Triggering auto-build.");
        defaults.put("arena.log.structure_built", "[BattleHUB] Arena structure {} materialized at {}");
        defaults.put("arena.log.init_success", "[BattleHUB] ArenaManager bound with {} structural matrices.");
        defaults.put("arena.log.arena_claimed", "[BattleHUB] Arena slot {} locked by Match Session {}");
        defaults.put("arena.log.arena_released", "[BattleHUB] Arena slot {} unlocked and cleaned.");
        defaults.put("arena.log.arena_released_session", "[BattleHUB] Arena slot {} unlocked via Session {} conclusion.");
        defaults.put("arena.log.reload_success", "[BattleHUB] Physical arena memory pool successfully refreshed.");
        defaults.put("arena.restore.log.success", "[BattleHUB] Player {} location restored to ({},{},{})");
        defaults.put("arena.restore.log.fail", "[BattleHUB] Offline coordinate restoration failed for {}: {}");
        defaults.put("arena.restore.log.save_fail", "[BattleHUB] Memory persistence failure for pending restores.");
        defaults.put("arena.restore.log.loaded", "[BattleHUB] Loaded {} pending coordinate restores from cache.");
        defaults.put("arena.restore.log.load_fail", "[BattleHUB] Cache read failure on pending restores.");
        defaults.put("arena.builder.log.built", "[BattleHUB] Schematic assembled at ({}, {}, {})");
        defaults.put("arena.builder.log.parts_positioned", "[BattleHUB] Matrix quadrants locked: NW, NE, SW, SE.");
        defaults.put("arena.builder.log.load_failed", "[BattleHUB] Missing schematic: {}. Ensure NBT files exist in data/cobblemon_battlehub/structures/.");
        defaults.put("arena.builder.log.placed_quadrant", "[BattleHUB] Quadrant deployed: {} origin=({}, {}, {})");
        defaults.put("arena.builder.log.legacy_resolved", "[BattleHUB] Legacy structural path fallback engaged for {}.");
        defaults.put("arena.protection.log.spawn_blocked", "[BattleHUB] Intercepted wild Pokémon spawn inside arena boundaries at {}");
        defaults.put("arena.protection.log.spawn_registered", "[BattleHUB] Entity prevention listener active.");
        defaults.put("arena.protection.log.block_registered", "[BattleHUB] Terrain protection listener active.");
        defaults.put("arena.protection.chat.break_denied", "<red><bold>[BattleHUB]</bold> Structural modification (Block Break) is disabled inside the Arena.</red>");
        defaults.put("arena.protection.chat.place_denied", "<red><bold>[BattleHUB]</bold> Structural modification (Block Place) is disabled inside the Arena.</red>");

        // The return value of mkdirs is ignored. If the directories cannot be created, the later
        // saveToFile call fails inside its own catch and prints a stack trace.
        langFile.getParentFile().mkdirs();

        // Three outcomes are possible from here: the file merges with defaults, an empty or null
        // file is replaced by defaults, or a missing file is created from defaults.
        if (langFile.exists()) {
            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                // Gson returns null for a file with no JSON content. Malformed JSON throws instead
                // and lands in the catch below.
                Map<String, String> loaded = gson.fromJson(reader, type);
                // A parsed map is kept as the base, so values edited by hand in the file override
                // the defaults for the same keys.
                if (loaded != null) {
                    // Add default keys missing from the file and rewrite it if any were added
                    boolean needsUpdate = false;
                    // Example: a file written before command.rules.entry existed lacks that key.
                    // The default is put into the loaded map, needsUpdate becomes true, and the
                    // file is rewritten with the new key.
                    for (Map.Entry<String, String> entry : defaults.entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            needsUpdate = true;
                        }
                    }
                    // Keys present in the file but not among the defaults are never removed; they
                    // stay in the table and are saved back.
                    messages = loaded;
                    // The file is rewritten only when something was added, so an up-to-date file
                    // keeps its exact formatting and is never touched.
                    if (needsUpdate) saveToFile();
                } else {
                    // A null result means the file had no usable map. Defaults take over, and the
                    // file is overwritten with them.
                    messages = defaults;
                    saveToFile();
                }
            } catch (Exception e) {
                // On a read or parse failure, defaults are used in memory only. The file is
                // deliberately not overwritten, so a hand edit with a syntax error stays on disk
                // to be fixed.
                e.printStackTrace();
                messages = defaults;
            }
        } else {
            messages = defaults;
            saveToFile();
        }
    }

    /**
     * Serializes the current messages map, not the defaults, so it has to run after messages has
     * been assigned. Write failures are printed and otherwise ignored, leaving the in-memory table
     * in use.
     */
    private static void saveToFile() {
        // Opening a FileWriter truncates the file first. If serialization fails partway, the file
        // can be left incomplete, and the next loadOrCreate would then use the defaults instead.
        try (FileWriter writer = new FileWriter(langFile, StandardCharsets.UTF_8)) {
            gson.toJson(messages, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
