/*
 * Keeps a table of message templates keyed by dotted names, used for chat, log, title and GUI
 * text, and stores it as a JSON file in the Fabric config directory. loadDefaults builds the
 * built-in table, merges it with that file and sets the live map; until it or load runs, the map
 * is empty and every lookup returns its own key. Callers pick a template by key, optionally fill
 * printf-style arguments, then use the string, a legacy section-coded string, or a class_2561
 * value parsed from MiniMessage markup. toJson and load export and replace the whole table as a
 * JSON string.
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
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class BattleLang {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The path is relative to the config directory and has two subfolders; loadDefaults creates
     * them with mkdirs before it reads or saves.
     */
    private static final File langFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/langs/battlelang.json");
    /**
     * load and loadDefaults replace this reference as a whole rather than editing it in place. A
     * LinkedHashMap keeps insertion order, so a freshly written file lists keys in the order
     * loadDefaults puts them.
     */
    private static Map<String, String> strings = new LinkedHashMap<>();

    public static String translate(String key) {
        // A missing key falls back to the key text itself, so an unknown key such as
        // "queue.alert.joinedx" shows up literally instead of as null.
        return strings.getOrDefault(key, key);
    }

    public static String format(String key, Object... args) {
        String template = translate(key);
        // With no arguments the template is returned untouched, so a literal '%' in the text
        // cannot break it. With arguments, a format error such as "%dh %dm" given a String is
        // swallowed and the raw template is returned instead.
        if (args.length > 0) {
            try {
                return String.format(template, args);
            } catch (Exception ignored) {
            }
        }
        return template;
    }

    /**
     * Serializes the live table with the pretty-printing Gson, so the output has the same layout
     * as the saved file.
     */
    public static String toJson() {
        return gson.toJson(strings);
    }

    /**
     * Replaces the whole table with the parsed JSON and does not merge defaults or write the file,
     * so keys absent from the input then resolve to their own names. Gson returns null for empty
     * input, and in that case the current table is kept.
     */
    public static void load(String json) {
        try {
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> loaded = gson.fromJson(json, type);
            if (loaded != null) {
                strings = loaded;
            }
        } catch (Exception e) {
            // A parse failure is only printed, and the table stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Builds a class_2561 value for a key by formatting the template as format() does, parsing the
     * result as MiniMessage into an Adventure Component, serializing that to JSON, and handing it
     * to class_2561.class_2562.method_10877 with server.method_30611(). Arguments are substituted
     * before parsing, so tags inside an argument value are read as markup. An exception here
     * propagates to the caller, unlike toTextOrPlain.
     */
    public static class_2561 toText(MinecraftServer server, String key, Object... args) {
        String template = translate(key);
        if (args.length > 0) {
            try {
                template = String.format(template, args);
            } catch (Exception ignored) {
            }
        }
        Component adventureComponent = MiniMessage.miniMessage().deserialize(template);
        return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(adventureComponent), server.method_30611());
    }

    /**
     * Runs the same lookup, formatting and MiniMessage parse as toText, but renders the result
     * with section-sign (§) legacy codes. It needs no server, so it suits places that only accept
     * plain strings.
     */
    public static String toLegacyText(String key, Object... args) {
        String template = translate(key);
        if (args.length > 0) {
            try {
                template = String.format(template, args);
            } catch (Exception ignored) {
            }
        }
        Component adventureComponent = MiniMessage.miniMessage().deserialize(template);
        return LegacyComponentSerializer.legacySection().serialize(adventureComponent);
    }

    /**
     * Takes ready text, not a key, so there is no lookup or argument formatting. If parsing or
     * conversion throws, the raw input, tags included, is wrapped with class_2561.method_43470 so
     * the caller still gets a value.
     */
    public static class_5250 toTextOrPlain(MinecraftServer server, String text) {
        try {
            Component adventureComponent = MiniMessage.miniMessage().deserialize(text);
            return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(adventureComponent), server.method_30611());
        } catch (Exception e) {
            return class_2561.method_43470(text);
        }
    }

    /**
     * Builds the built-in table and reconciles it with the file. If there is no file, the defaults
     * are written. If the file parses, default keys it lacks are added and the file is rewritten
     * only when something was added. If the file parses to null, for example when it is empty, the
     * defaults replace it on disk. If reading fails, the defaults are used in memory only.
     */
    public static void loadDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();

        defaults.put("queue.alert.already_in", "<yellow><bold>[BattleHUB]</bold> You are already in a matchmaking queue.</yellow>");
        defaults.put("queue.alert.banned", "<red><bold>[BattleHUB]</bold> You are temporarily banned from Ranked queues due to consecutive match abandonment.</red>");
        // The single %s takes a preformatted remaining-time string.
        defaults.put("queue.alert.banned_time", "<gray>Time remaining: <yellow>%s</yellow></gray>");
        defaults.put("queue.alert.joined", "<green><bold>[BattleHUB]</bold> Joined queue: <white>%s</white></green>");
        defaults.put("queue.alert.left", "<gray><bold>[BattleHUB]</bold> You left the matchmaking queue.</gray>");
        defaults.put("queue.alert.not_in_queue", "<yellow><bold>[BattleHUB]</bold> You are not in any queue.</yellow>");

        // These take integers: format("queue.time.hours_mins", 1, 30) gives "1h 30m". Passing a
        // String for %d would make format() return the raw template.
        defaults.put("queue.time.hours_mins", "%dh %dm");
        defaults.put("queue.time.mins_secs", "%dm %ds");
        defaults.put("queue.time.secs", "%ds");

        defaults.put("arena.queue.error.invalid_format", "<red><bold>[BattleHUB]</bold> Invalid format: <white>%s</white>. Use <white>/battlehub</white> to view available formats.</red>");
        defaults.put("arena.queue.error.team_size", "<red><bold>[BattleHUB]</bold> Insufficient team size: You need <white>%s</white> Pokémon to join this queue.</red>");
        defaults.put("arena.queue.error.team_fainted", "<red><bold>[BattleHUB]</bold> All your Pokémon are fainted. Heal your party before entering a battle.</red>");
        defaults.put("arena.queue.error.item_clause", "<red><bold>[BattleHUB]</bold> Item Clause active: Duplicate item detected (<white>%s</white>). Each Pokémon must hold a unique item.</red>");
        defaults.put("arena.queue.error.species_clause", "<red><bold>[BattleHUB]</bold> Species Clause active: Duplicate Pokémon detected (<white>%s</white>). You cannot use multiple Pokémon of the same species.</red>");
        defaults.put("arena.queue.error.banned_species", "<red><bold>[BattleHUB]</bold> Banned Pokémon in this format: <white>%s</white>.</red>");

        defaults.put("arena.queue.error.daily_limit_ranked", "<red>[BattleHUB] You have reached the daily limit of %s Ranked matches! Come back tomorrow.</red>");
        defaults.put("arena.queue.error.daily_limit_casual", "<red>[BattleHUB] You have reached the daily limit of %s Casual matches! Come back tomorrow.</red>");

        defaults.put("validator.error.internal", "<red>Internal error reading your team.</red>");
        // The validator entries use {0} and {1} placeholders. String.format only reads %
        // specifiers and ignores extra arguments, so format, toText and toLegacyText leave these
        // braces in the output as they are.
        defaults.put("validator.error.team_size", "<red>Your team must have exactly <gold>{0}</gold> Pokémon.</red>");
        defaults.put("validator.error.fainted", "<red>All your Pokémon are fainted. Please heal them first.</red>");
        defaults.put("validator.error.banned_form", "<red>The <gold>{0}</gold> form of <gold>{1}</gold> is not allowed.</red>");
        defaults.put("validator.error.banned_species", "<red>The Pokémon <gold>{0}</gold> is not allowed.</red>");
        defaults.put("validator.error.banned_ability", "<red>The ability <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.banned_move", "<red>The move <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.banned_item", "<red>The item <gold>{0}</gold> is not allowed (found on <gold>{1}</gold>).</red>");
        defaults.put("validator.error.duplicate_species", "<red>Duplicate Pokémon: You have multiple <gold>{0}</gold>.</red>");
        defaults.put("validator.error.duplicate_item", "<red>Duplicate items: Multiple Pokémon are holding a <gold>{0}</gold>.</red>");
        defaults.put("validator.error.ranked_banned_item", "<red>The item <gold>{0}</gold> is banned in Ranked modes.</red>");
        defaults.put("validator.error.max_legendary", "<red>You exceeded the limit of Legendary Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.restricted_not_allowed", "<red>Restricted Legendary Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_restricted", "<red>You exceeded the limit of Restricted Legendaries (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.mythical_not_allowed", "<red>Mythical Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_mythical", "<red>You exceeded the limit of Mythical Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.paradox_not_allowed", "<red>Paradox Pokémon are not allowed.</red>");
        defaults.put("validator.error.max_paradox", "<red>You exceeded the limit of Paradox Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.max_special", "<red>You exceeded the combined limit of Special Pokémon (Max: <gold>{0}</gold>).</red>");
        defaults.put("validator.error.monotype", "<red>Monotype Rules: All your Pokémon must share at least one common type.</red>");

        // The trailing <reset> ends the gold and bold styles, so any markup placed after the
        // prefix in the same string starts unstyled.
        defaults.put("battle.system.prefix", "<gold><bold>[BattleHUB]</bold> <reset>");
        defaults.put("battle.init.failed", "<red><bold>[BattleHUB]</bold> Battle engine failed to initialize. Match canceled.</red>");
        defaults.put("battle.cancel.self_conflict", "<yellow><bold>[BattleHUB]</bold> Match canceled: You joined another battle instance.</yellow>");
        defaults.put("battle.cancel.opp_conflict", "<yellow><bold>[BattleHUB]</bold> Match canceled: Your opponent joined another battle instance.</yellow>");
        defaults.put("battle.cancel.requeue", "<gray><bold>[BattleHUB]</bold> You have been automatically returned to the <white>%s</white> queue.</gray>");

        defaults.put("battle.disconnect.match_ended", "<yellow><bold>[BattleHUB]</bold> Your match has been forcefully ended!</yellow>");
        // MiniMessage <newline> tags produce the line breaks in this multi-line message.
        defaults.put("battle.disconnect.kick_title", "<red><bold>Match Ended</bold></red><newline><newline><white>Your opponent disconnected during the battle.<newline>To prevent sync issues, we safely ended the session.<newline><newline><green>You may now rejoin the server!</green>");

        defaults.put("battle.bounds.out_loser", "<red><bold>[BattleHUB]</bold> You fled the battle boundaries and forfeited the match!</red>");
        defaults.put("battle.bounds.out_winner", "<green><bold>[BattleHUB]</bold> Your opponent fled the arena. You win!</green>");

        defaults.put("battle.timer.extra_warning", "<red><bold>[BattleHUB]</bold> Normal time exhausted! You are now consuming your reserve time!</red>");
        // These title and subtitle entries have no markup, so they render unstyled through toText.
        defaults.put("battle.timer.title_timeout", "TIME UP");
        defaults.put("battle.timer.subtitle_extra", "You are using extra reserve time!");
        defaults.put("battle.timer.title_wo", "W.O!");
        defaults.put("battle.timer.subtitle_wo", "You lost due to inactivity.");
        defaults.put("battle.timer.wo_loser", "<red><bold>[BattleHUB]</bold> All your reserve time has expired. You lost by W.O. (Inactivity)!</red>");
        // The %s takes the name of the player who ran out of time.
        defaults.put("battle.timer.wo_winner", "<green><bold>[BattleHUB]</bold> %s ran out of time and was disqualified. You win!</green>");
        defaults.put("battle.timer.mutual_wo", "<red><bold>[BattleHUB]</bold> Both players ran out of time. The match ended in a mutual forfeit.</red>");
        // Two counters: format(key, 2, 3) renders "Autopilot activated! (2/3)".
        defaults.put("battle.timer.autopilot_active", "<yellow><bold>[BattleHUB]</bold> Autopilot activated! (%d/%d)</yellow>");
        defaults.put("battle.timer.autopilot_opponent", "<yellow><bold>[BattleHUB]</bold> Opponent AFK. Autopilot has taken over their turn.</yellow>");

        defaults.put("arena.sensor.removed", "<red>You have been removed from the arena due to inactivity or a bug.</red>");

        defaults.put("arena.error.no_permission_edit", "<red><bold>[BattleHUB]</bold> You lack permission to edit the ranked ladder.</red>");
        defaults.put("arena.error.no_permission_reset", "<red><bold>[BattleHUB]</bold> You lack permission to reset the ladder.</red>");
        defaults.put("arena.quest.error.not_found_or_claimed", "<red><bold>[BattleHUB]</bold> Quest not found or already claimed: <white>%s</white></red>");

        // The log entries are plain text with no markup and are meant to be used as raw strings.
        defaults.put("battle.handler.log.victory_detected", "[BattleHUB] Battle victory detected.");
        defaults.put("battle.handler.log.mutual_timeout", "[BattleHUB] BATTLE_VICTORY by mutual timeout — ending session.");
        defaults.put("battle.handler.log.ranked_recorded", "[BattleHUB] Ranked match result recorded.");
        defaults.put("battle.handler.log.casual_recorded", "[BattleHUB] Casual match result recorded.");
        // "{}" is not a String.format specifier, so format() leaves it in place.
        defaults.put("battle.handler.log.ending_arena_victory", "[BattleHUB] Ending battle by victory: Session {}");
        defaults.put("battle.handler.log.flee_detected", "[BattleHUB] Battle flee detected - Delegating calculations to BATTLE_VICTORY.");
        defaults.put("battle.handler.log.handlers_registered", "[BattleHUB] Cobblemon battle event handlers registered.");

        defaults.put("battle.handler.chat.win_forfeit", "<green><bold>[BattleHUB] VICTORY BY FORFEIT!</bold> <yellow>The opponent abandoned the match.</yellow></green>");
        defaults.put("battle.handler.chat.lose_forfeit", "<red><bold>[BattleHUB] DEFEAT BY FORFEIT!</bold> <gray>You abandoned the match.</gray></red>");
        // The %s is filled with the player whose party could not be restored.
        defaults.put("session.log.heal_error", "[BattleHUB] Failed to restore party health for %s");

        defaults.put("battle.duel.offline", "<red><bold>[BattleHUB]</bold> Player offline or not found!</red>");
        defaults.put("battle.duel.sent", "<green><bold>[BattleHUB]</bold> Duel request sent to <white>%s</white>!</green>");
        // Contains five %s, consumed in order: the challenger name, then two values inside the
        // accept command, then two inside the deny command. A caller must pass all five, or
        // String.format throws and format() returns the unfilled template. The values are
        // substituted before MiniMessage parsing, so they become part of the click commands. The
        // "\n" sequences are real newline characters.
        defaults.put("battle.duel.received", "<white><red><bold>[BattleHUB]\n</red><yellow>%s</yellow> challenged you to a duel!</white>\n\n<green><bold><click:run_command:'/battlehub accept %s %s'><hover:show_text:'<green>Click to accept the duel!</green>'>[ACCEPT]</hover></click></bold></green>   <red><bold><click:run_command:'/battlehub deny %s %s'><hover:show_text:'<red>Click to deny the duel.</red>'>[DENY]</hover></click></bold></red>");
        defaults.put("battle.duel.expired", "<red><bold>[BattleHUB]</bold> Challenge expired or player is offline.</red>");
        defaults.put("battle.duel.declined_inviter", "<red><bold>[BattleHUB]</bold> <white>%s</white> declined your duel.</red>");
        defaults.put("battle.duel.declined_target", "<yellow><bold>[BattleHUB]</bold> You declined the duel.</yellow>");
        defaults.put("battle.duel.failed", "<red><bold>[BattleHUB]</bold> Failed to start battle. Ensure both players are free and out of combat!</red>");
        defaults.put("battle.duel.accepted", "<green><bold>[BattleHUB]</bold> Duel accepted! Teleporting to arena...</green>");

        defaults.put("spectator.error.already_spectating", "<yellow><bold>[BattleHUB]</bold> You are already spectating a battle.</yellow>");
        defaults.put("spectator.error.in_battle", "<red><bold>[BattleHUB]</bold> You cannot spectate while engaged in a match.</red>");
        defaults.put("spectator.error.in_combat", "<red><bold>[BattleHUB]</bold> You cannot spectate while in combat.</red>");
        defaults.put("spectator.error.no_battles", "<gray><bold>[BattleHUB]</bold> There are no active arena battles to spectate right now.</gray>");
        defaults.put("spectator.error.arena_unavailable", "<red><bold>[BattleHUB]</bold> This arena is currently unavailable for spectators.</red>");
        defaults.put("spectator.error.no_seats", "<red><bold>[BattleHUB]</bold> Could not allocate a free spectator slot in this arena.</red>");
        defaults.put("spectator.error.in_queue", "<red><bold>[BattleHUB]</bold> You cannot spectate while queued or during a match countdown.</red>");
        defaults.put("spectator.error.battle_ended", "<red><bold>[BattleHUB]</bold> This battle session has concluded.</red>");
        // The %d is the arena number.
        defaults.put("spectator.status.watching", "<green><bold>[BattleHUB]</bold> Spectating Arena %d. Use the /battlehub leave to exit.</green>");
        defaults.put("spectator.status.left", "<gray><bold>[BattleHUB]</bold> You exited spectator mode.</gray>");
        defaults.put("spectator.status.out_of_bounds", "<red><bold>[BattleHUB]</bold> You cannot stray that far from the arena bounds while spectating.</red>");

        defaults.put("queue.lock.blocks", "<red>You cannot interact with blocks while in queue!</red>");
        defaults.put("tournament.lock.blocks", "<red>You cannot interact with blocks while preparing for a tournament match!</red>");
        defaults.put("queue.lock.entities", "<red>You cannot interact with entities while in queue!</red>");
        defaults.put("tournament.lock.entities", "<red>You cannot interact with entities while preparing for a tournament match!</red>");
        defaults.put("queue.lock.commands", "<red>You cannot use commands while in queue!</red>");
        defaults.put("tournament.lock.commands", "<red>You cannot use commands while preparing for a tournament match!</red>");

        defaults.put("stats.log.init", "[BattleHUB] Stats manager initialized with %d records via Database.");
        // The arguments go in the order ladder, winner, winner old, winner new, loser, loser old,
        // loser new: ("Singles", "A", 1000, 1020, "B", 1000, 980) renders "Ranked match [Singles]:
        // A (1000 -> 1020) defeated B (1000 -> 980)".
        defaults.put("stats.log.ranked_match", "[BattleHUB] Ranked match [%s]: %s (%d -> %d) defeated %s (%d -> %d)");
        defaults.put("stats.log.quick_match", "[BattleHUB] Casual match: %s defeated %s");
        defaults.put("stats.log.reset_all", "[BattleHUB] Ranked stats reset for all ladders.");
        defaults.put("stats.log.reset_ladder", "[BattleHUB] Ranked stats reset for ladder %s.");
        defaults.put("stats.log.error_load", "[BattleHUB] Failed to load stats from Database.");
        defaults.put("stats.log.error_save", "[BattleHUB] Failed to save stats (async).");

        defaults.put("stats.format.casual", "Casual");
        // The order is RP total, gain, ladder name. The plus sign is part of the template, so the
        // gain should be passed as a positive number.
        defaults.put("stats.match.ranked.victory", "<green><bold>[BattleHUB] VICTORY!</bold> <gray>RP: <white>%d</white> <dark_gray>(<green>+%d</green>)</dark_gray> <dark_gray>[%s]</dark_gray></gray></green>");
        // The sign is a separate %s in front of the number: (1180, "-", 20, "Singles") renders
        // "RP: 1180 (-20) [Singles]".
        defaults.put("stats.match.ranked.defeat", "<red><bold>[BattleHUB] DEFEAT!</bold> <gray>RP: <white>%d</white> <dark_gray>(%s%d)</dark_gray> <dark_gray>[%s]</dark_gray></gray></red>");
        defaults.put("stats.match.quick.victory", "<green><bold>[BattleHUB] VICTORY!</bold></green>");
        defaults.put("stats.match.quick.defeat", "<red><bold>[BattleHUB] DEFEAT!</bold></red>");

        defaults.put("stats.match.ranked.defeat_afk", "<red><bold>[BattleHUB] DEFEAT (Inactivity)!</bold> <gray>RP: <white>%d</white> <dark_gray>(%s%d)</dark_gray> <dark_gray>[%s]</dark_gray></gray></red>");

        // The %s takes a duration string such as one of the stats.punish.time.* values.
        defaults.put("stats.punish.leaver_buster", "<red><bold>[BattleHUB - LEAVER BUSTER]</bold> You have been suspended from Ranked queues for <white>%s</white> due to match abandonment or inactivity.</red>");
        defaults.put("stats.punish.leaver_casual_tip", "<gray>You can still play casual matches to clean your history and reduce penalties.</gray>");
        // The %d is the number of further violations left before a suspension.
        defaults.put("stats.punish.leaver_warning", "<yellow><bold>[BattleHUB - WARNING]</bold> You left or went AFK during a match. <white>%d</white> more consecutive violations will result in a Ranked queue suspension.</yellow>");

        defaults.put("stats.punish.time.2h", "2 hours");
        defaults.put("stats.punish.time.24h", "24 hours (1 day)");
        defaults.put("stats.punish.time.7d", "7 days");

        // The rank names repeat the gui.postmatch.tier.* values under separate keys, so changing a
        // name in the file means editing both entries.
        defaults.put("stats.rank.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        defaults.put("stats.rank.cherish", "<red><bold>Cherish Ball</bold></red>");
        defaults.put("stats.rank.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        defaults.put("stats.rank.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        defaults.put("stats.rank.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        defaults.put("stats.rank.great", "<blue><bold>Great Ball</bold></blue>");
        defaults.put("stats.rank.premier", "<white><bold>Premier Ball</bold></white>");
        defaults.put("stats.rank.poke", "<red>Poke Ball</red>");

        defaults.put("ladder.type.singles", "Singles");
        defaults.put("ladder.type.doubles", "Doubles");
        defaults.put("ladder.type.triples", "Triples");
        // The ladder.rule entries with %d take one integer, such as a team size, level or ban
        // count: format("ladder.rule.size", 6) renders "6 Pokémon".
        defaults.put("ladder.rule.size", "%d Pokémon");
        defaults.put("ladder.rule.level", "Auto Lv. %d");
        defaults.put("ladder.rule.species", "Species Clause");
        defaults.put("ladder.rule.no_species", "No Species Clause");
        defaults.put("ladder.rule.item", "Item Clause");
        defaults.put("ladder.rule.no_item", "No Item Clause");
        defaults.put("ladder.rule.restricted_ok", "Restricted OK");
        defaults.put("ladder.rule.no_restricted", "No Restricted");
        defaults.put("ladder.rule.tier_rules", "Tier Rules");
        defaults.put("ladder.rule.ban.species", "Species Ban %d");
        defaults.put("ladder.rule.ban.item", "Item Ban %d");
        defaults.put("ladder.rule.ban.ability", "Ability Ban %d");
        defaults.put("ladder.rule.ban.move", "Move Ban %d");
        defaults.put("ladder.rule.ban.tier", "Tier Ban %d");
        // (the ladder type name, 6, 50) renders "<type> | Team of 6 | Auto level 50".
        defaults.put("ladder.desc.line1", "%s | Team of %d | Auto level %d");
        defaults.put("ladder.desc.restricted_allowed", "Restricted Allowed");
        defaults.put("ladder.desc.restricted_banned", "Restricted Banned");
        defaults.put("ladder.desc.tier_bans", "Tier Bans");
        // Each banlist entry takes one %s, a list already joined into a single string.
        defaults.put("ladder.desc.banlist.species", "Banned species: %s");
        defaults.put("ladder.desc.banlist.items", "Banned items: %s");
        defaults.put("ladder.desc.banlist.abilities", "Banned abilities: %s");
        defaults.put("ladder.desc.banlist.moves", "Banned moves: %s");
        defaults.put("ladder.desc.banlist.tiers", "Banned tiers: %s");

        defaults.put("preset.custom.selection", "Custom");
        defaults.put("preset.solo.selection", "Solo");
        defaults.put("preset.doubles.selection", "Doubles");
        defaults.put("preset.triples.selection", "Triples");
        defaults.put("preset.monotype.selection", "Monotype");
        defaults.put("preset.custom.display", "Custom Ladder");
        defaults.put("preset.solo.display", "Solo");
        defaults.put("preset.doubles.display", "Doubles");
        defaults.put("preset.triples.display", "Triples");
        defaults.put("preset.monotype.display", "Monotype");
        defaults.put("preset.custom.desc", "Editable ladder rules.");
        defaults.put("preset.solo.desc", "1v1 individual battles.");
        defaults.put("preset.doubles.desc", "2v2 double battles.");
        defaults.put("preset.triples.desc", "3v3 triple battles.");
        defaults.put("preset.monotype.desc", "Battles where the team must share a type.");
        defaults.put("preset.tier.solo", "Solo");
        defaults.put("preset.tier.doubles", "Doubles");
        defaults.put("preset.tier.triples", "Triples");
        defaults.put("preset.tier.monotype", "Monotype");

        defaults.put("hud.edit_mode.hint", "Edit Mode (Click outside to exit)");
        defaults.put("hud.timer.match_time", "Match Time");
        defaults.put("hud.timer.action_time", "Action Time");

        defaults.put("gui.battle.lead.title", "<bold>LEAD SELECTION</bold>");
        defaults.put("gui.battle.lead.confirmed", "<green>Confirmed</green>");
        defaults.put("gui.battle.lead.confirm_leads", "CONFIRM LEADS");

        defaults.put("gui.battle.transition.title", "<bold>! BATTLE !</bold>");
        defaults.put("gui.battle.transition.subtitle", "<yellow>Select your lead Pokemon!</yellow>");
        defaults.put("gui.battle.transition.vs", "<gray>vs</gray>");
        defaults.put("gui.battle.transition.you", "<green>(You)</green>");
        defaults.put("gui.battle.transition.opponent", "<red>(Opponent)</red>");
        defaults.put("gui.battle.transition.unknown_pokemon", "<dark_gray>???</dark_gray>");
        // The %d is the Pokémon level. The tooltip line below takes a name (%s) followed by a
        // level (%d).
        defaults.put("gui.battle.transition.level_tag", "<yellow>Lv %d</yellow>");
        defaults.put("gui.battle.transition.tooltip.level", "<gold>%s</gold>  <gray>Lv.%d</gray>");
        defaults.put("gui.battle.transition.tooltip.ability", "<gray>Ability:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.tooltip.nature", "<gray>Nature:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.tooltip.moves", "<gray>Moves:</gray>");
        defaults.put("gui.battle.transition.tooltip.move_entry", "  <white>%s</white>");
        // The %s takes a preformatted time, for example the result of
        // gui.battle.transition.timer.sec.
        defaults.put("gui.battle.transition.timer", "<gray>Time to select:</gray> <white>%s</white>");
        defaults.put("gui.battle.transition.timer.starting", "<green>Starting...</green>");
        defaults.put("gui.battle.transition.timer.sec", "%ds");

        defaults.put("gui.postmatch.title", "<bold>Match Results</bold>");
        // Non-ASCII symbols such as this cross and the é in Pokémon come through intact because
        // the file is both read and written as UTF-8.
        defaults.put("gui.postmatch.close", "<red>✖</red>  Close");
        defaults.put("gui.postmatch.mode.ranked", "<gold>★  Ranked</gold>");
        defaults.put("gui.postmatch.mode.casual", "<aqua>◆  Casual</aqua>");
        defaults.put("gui.postmatch.result.victory", "<green><bold>VICTORY!</bold></green>");
        defaults.put("gui.postmatch.result.defeat", "<red><bold>DEFEAT</bold></red>");
        defaults.put("gui.postmatch.vs", "<gray>vs</gray>  <white>%s</white>");
        defaults.put("gui.postmatch.stats.record", "Record");
        defaults.put("gui.postmatch.stats.streak", "Streak");
        defaults.put("gui.postmatch.stats.rank", "Rank");
        // (3, 120) renders "#3 / 120", with the rank in the default colour and the total greyed.
        defaults.put("gui.postmatch.stats.rank_format", "<gray>#</gray>%d <dark_gray>/ %d</dark_gray>");
        defaults.put("gui.postmatch.stats.rank_empty", "<dark_gray>--</dark_gray>");
        defaults.put("gui.postmatch.elo.casual_notice", "<dark_gray>Casual match — no Elo change</dark_gray>");
        // Two %s values, where the first sits before the white-coloured second.
        defaults.put("gui.postmatch.elo.delta_format", "%s  <white>%s</white>  <gray>Elo</gray>");
        defaults.put("gui.postmatch.tier.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        defaults.put("gui.postmatch.tier.cherish", "<red><bold>Cherish Ball</bold></red>");
        defaults.put("gui.postmatch.tier.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        defaults.put("gui.postmatch.tier.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        defaults.put("gui.postmatch.tier.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        defaults.put("gui.postmatch.tier.great", "<blue><bold>Great Ball</bold></blue>");
        defaults.put("gui.postmatch.tier.premier", "<white><bold>Premier Ball</bold></white>");
        defaults.put("gui.postmatch.tier.poke", "<red>Poke Ball</red>");

        // The return value of mkdirs is ignored. If the folders cannot be created, the later
        // FileWriter throws and save only prints the error.
        langFile.getParentFile().mkdirs();
        if (langFile.exists()) {
            // An explicit UTF-8 charset keeps accented and symbol characters correct whatever the
            // platform default encoding is.
            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                // Gson returns null for an empty document, which leads to the else branch that
                // writes the defaults back.
                Map<String, String> loaded = gson.fromJson(reader, type);
                if (loaded != null) {
                    // Add any default keys missing from the file and rewrite it if something was added
                    boolean changed = false;
                    // Only keys absent from the file are added. Existing values, including
                    // customised text, are kept, and keys found only in the file stay as well. For
                    // example, if one new default key is missing, changed becomes true and the
                    // rewritten file gains that one entry.
                    for (Map.Entry<String, String> defEntry : defaults.entrySet()) {
                        if (!loaded.containsKey(defEntry.getKey())) {
                            loaded.put(defEntry.getKey(), defEntry.getValue());
                            changed = true;
                        }
                    }
                    // The merged map is installed before save(), because save writes whatever
                    // strings holds at that moment.
                    strings = loaded;
                    if (changed)
                        save();
                } else {
                    strings = defaults;
                    save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                strings = defaults;
            }
        } else {
            strings = defaults;
            save();
        }
    }

    /**
     * Overwrites the language file with the live table. Errors are printed, not thrown. It is
     * called only from loadDefaults, so changes made through load() are never written to disk by
     * this class.
     */
    private static void save() {
        try (FileWriter writer = new FileWriter(langFile, StandardCharsets.UTF_8)) {
            gson.toJson(strings, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
