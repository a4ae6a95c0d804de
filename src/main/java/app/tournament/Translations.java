/*
 * Keeps one in-memory map from keys to text patterns, seeded from built-in defaults and read
 * through static lookups. The patterns use printf-style placeholders and MiniMessage tags.
 * loadFile syncs the map with a UTF-8 JSON file under the Fabric config directory: it adds any
 * default keys the file lacks and writes the file back when it is missing, unreadable or was
 * extended. loadFromJson swaps in a map parsed from a string, and toJson serializes whatever map
 * is current. translate, translateFormat, translateText and translatePlain all start from the same
 * key lookup. The last two then pass the formatted pattern through MiniMessage, to produce either
 * a class_2561 value or a section-coded legacy string.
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

public class Translations {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The path is fixed once, when the class initializes. Its parent folders may not exist yet,
     * which is why loadFile creates them before any read or write.
     */
    private static final File langFile = new File(
        FabricLoader.getInstance().getConfigDir().toFile(),
        "cobblemon_battlehub/langs/lang.json"
    );
    /**
     * The map starts as the defaults, so lookups work before any load call. Loads replace the
     * whole reference rather than editing this map in place.
     */
    private static Map<String, String> translations = defaultEntries();

    /**
     * An unknown key comes back unchanged, so translate("gui.nope") returns "gui.nope". The lookup
     * never throws for a missing entry, and the raw key shows up on screen instead.
     */
    public static String translate(String key) {
        return translations.getOrDefault(key, key);
    }

    /**
     * Formatting only happens when arguments are given. With no arguments a pattern such as "%d /
     * %d" is returned literally, placeholders included.
     */
    public static String translateFormat(String key, Object... args) {
        String pattern = translate(key);
        if (args.length > 0) {
            try {
                // Example: "gui.play.error.party_size" with 4 gives "<white>⚠ Need 6 Pokémon in
                // party (4/6)</white>". A mismatched argument, such as a String for %d, throws
                // IllegalFormatConversionException; the catch then returns the unformatted
                // pattern.
                return String.format(pattern, args);
            } catch (Exception e) {
                return pattern;
            }
        }
        return pattern;
    }

    /**
     * Dumps the current map, defaults or loaded, in the same pretty-printed form that saveFile
     * writes. Its output can be fed back to loadFromJson.
     */
    public static String toJson() {
        return gson.toJson(translations);
    }

    /**
     * Unlike loadFile, this does not merge in defaults. Any key missing from the given JSON then
     * resolves to the key string itself.
     */
    public static void loadFromJson(String json) {
        try {
            // The anonymous TypeToken subclass captures the generic type, so Gson builds a
            // Map<String, String> rather than a raw map.
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> loaded = gson.fromJson(json, type);
            // Input such as "null", an empty string or "{}" yields null or an empty map. In those
            // cases the current translations are kept instead of being wiped.
            if (loaded != null && !loaded.isEmpty()) {
                translations = loaded;
            }
        } catch (Exception e) {
            // Malformed JSON is only printed. The previous map stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Applies the same format-then-fallback rule as translateFormat, except that a formatting
     * failure is silently swallowed. The result is built by parsing the pattern with MiniMessage,
     * serializing that component to a JSON string with Adventure's Gson serializer, and passing
     * the string with server.method_30611() to class_2561.class_2562.method_10877. The server
     * argument is dereferenced, so it must not be null.
     */
    public static class_2561 translateText(MinecraftServer server, String key, Object... args) {
        String pattern = translate(key);
        if (args.length > 0) {
            try {
                pattern = String.format(pattern, args);
            } catch (Exception ignored) {}
        }
        // Formatting runs before MiniMessage parsing, so any tag text inside an argument is parsed
        // as markup together with the pattern. For example, a %s filled with "<red>x</red>" ends
        // up coloured.
        Component component = MiniMessage.miniMessage().deserialize(pattern);
        return class_2561.class_2562.method_10877(
            GsonComponentSerializer.gson().serialize(component),
            server.method_30611()
        );
    }

    /**
     * Despite the name, the output can still carry colour: MiniMessage tags are turned into §
     * codes. For example, "<red>DEFEAT</red>" becomes "§cDEFEAT". Only § or & codes already
     * present in the pattern or arguments are removed.
     */
    public static String translatePlain(String key, Object... args) {
        String pattern = translate(key);
        if (args.length > 0) {
            try {
                pattern = String.format(pattern, args);
            } catch (Exception ignored) {}
        }
        // The class covers the lowercase codes 0-9, a-f, k-o, r and x. For example, "&aHello"
        // becomes "Hello", while "&A" is left alone. Any ordinary text where & is directly
        // followed by one of those characters also loses both characters. Stripping happens before
        // parsing, so the only colours in the result come from MiniMessage tags.
        String plain = pattern.replaceAll("[§&][0-9a-fk-orx]", "");
        try {
            Component component = MiniMessage.miniMessage().deserialize(plain);
            // legacySection writes § codes, not &, so callers receive section-prefixed formatting.
            return LegacyComponentSerializer.legacySection().serialize(component);
        } catch (Exception e) {
            // If parsing or serialization throws, the stripped text is returned with its
            // MiniMessage tags still inside.
            return plain;
        }
    }

    /**
     * Creating the folders first matters because saveFile's FileWriter does not create missing
     * directories. Every failure path ends in saveFile, so after this call a file holding the
     * current map is on disk, unless writing itself failed.
     */
    public static void loadFile() {
        langFile.getParentFile().mkdirs();
        if (langFile.exists()) {
            // The reader is closed by try-with-resources before the catch block runs. So when
            // parsing throws, saveFile can overwrite the same file.
            try (FileReader reader = new FileReader(langFile, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> loaded = gson.fromJson(reader, type);
                // A null result comes from an empty or whitespace-only file. That case is handled
                // in the else branch by writing the current map over the file.
                if (loaded != null) {
                    // Adds default entries missing from the file
                    boolean modified = false;
                    // A fresh defaults map is built for the comparison. Only keys absent from the
                    // file are added; values the file already has, even edited ones, are kept.
                    // Keys that exist only in the file also stay.
                    for (Map.Entry<String, String> entry : defaultEntries().entrySet()) {
                        if (!loaded.containsKey(entry.getKey())) {
                            loaded.put(entry.getKey(), entry.getValue());
                            modified = true;
                        }
                    }
                    // The parsed map, now merged with the defaults, becomes the live map,
                    // replacing anything set earlier by loadFromJson.
                    translations = loaded;
                    // The file is rewritten only when a key was added. A complete file is left
                    // untouched on disk, including its formatting.
                    if (modified) saveFile();
                } else {
                    saveFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed file is replaced by the map currently in memory. That is the
                // defaults, unless loadFromJson set something else before this call, so hand edits
                // in a broken file are lost.
                saveFile();
            }
        } else {
            // On a first run this writes the full default set, in the order defaultEntries inserts
            // them.
            saveFile();
        }
    }

    /**
     * FileWriter truncates the existing file and writes the whole map as UTF-8 JSON. An I/O error
     * is printed and the in-memory map is left as it was.
     */
    private static void saveFile() {
        try (FileWriter writer = new FileWriter(langFile, StandardCharsets.UTF_8)) {
            gson.toJson(translations, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new LinkedHashMap on every call, so loadFile can compare against it freely without
     * touching live state. Insertion order below is the key order of a newly written file. Each
     * pattern's placeholders fix what arguments callers must pass and in what order.
     */
    private static Map<String, String> defaultEntries() {
        Map<String, String> map = new LinkedHashMap<>();

        // Play Tabs
        map.put("gui.play.tab.ranked", "<bold>RANKED</bold>");
        map.put("gui.play.tab.casual", "<bold>CASUAL</bold>");
        map.put("gui.play.tab.custom", "<bold>CUSTOM</bold>");
        // %d needs an integer argument. A String here makes String.format throw, and the
        // unformatted pattern is shown.
        map.put("gui.play.queue.players", "<gray>👥 %d player(s) searching for match</gray>");
        map.put("gui.play.format.title", "FORMAT");
        map.put("gui.play.format.singles", "SINGLES");
        map.put("gui.play.format.doubles", "DOUBLES");
        map.put("gui.play.format.triples", "TRIPLES");
        map.put("gui.play.format.monotype", "MONOTYPE");
        map.put("gui.play.subformat.1v1", "1 VS 1");
        map.put("gui.play.subformat.2v2", "2 VS 2");
        map.put("gui.play.subformat.3v3", "3 VS 3");
        map.put("gui.play.level.50", "LV. 50");
        map.put("gui.play.level.100", "LV. 100");
        map.put("gui.play.input.opponent", "Opponent Nickname");
        map.put("gui.play.button.rules", "⚙ RULES");
        map.put("gui.play.button.cancel", "<white>CANCEL QUEUE</white>");
        map.put("gui.play.button.challenge", "SEND CHALLENGE");
        map.put("gui.play.button.start", "<white>START BATTLE</white>");

        // Gimmicks
        map.put("gui.play.gimmick.title", "<bold>BATTLE RULES</bold>");
        map.put("gui.play.gimmick.mega", "Mega Evolution");
        map.put("gui.play.gimmick.zmove", "Z-Move");
        map.put("gui.play.gimmick.dynamax", "Dynamax");
        map.put("gui.play.gimmick.terastal", "Terastal");
        map.put("gui.play.gimmick.save", "<white>SAVE CONFIG</white>");
        map.put("gui.play.gimmick.on", "<white>ON</white>");
        map.put("gui.play.gimmick.off", "<white>OFF</white>");

        // Duel / Challenge
        map.put("gui.play.duel.title", "<red><bold>CHALLENGE RECEIVED!</bold></red>");
        map.put("gui.play.duel.desc", "<gray>Player <yellow>%s</yellow> challenged you to a duel!</gray>");
        map.put("gui.play.duel.expire", "<red>Invitation expires in %ds</red>");
        map.put("gui.play.duel.accept", "<white>ACCEPT</white>");
        map.put("gui.play.duel.decline", "<white>DECLINE</white>");

        // Errors
        map.put("gui.play.error.no_nick", "<white>⚠ Enter opponent's nickname!</white>");
        // The 6 is literal text. Only the count before the slash is filled in: 3 gives "(3/6)".
        map.put("gui.play.error.party_size", "<white>⚠ Need 6 Pokémon in party (%d/6)</white>");
        map.put("gui.play.error.monotype", "<white>⚠ Monotype: all must share a common type</white>");
        map.put("gui.play.error.duplicate_poke", "<white>⚠ Duplicate Pokémon: %s</white>");
        map.put("gui.play.error.duplicate_item", "<white>⚠ Duplicate Item: %s</white>");
        map.put("gui.play.error.fainted", "<white>⚠ All Pokémon are fainted.</white>");

        // Tournaments
        map.put("gui.tournaments.title", "<bold>OFFICIAL TOURNAMENTS</bold>");
        map.put("gui.tournaments.news", "<bold>📢 NEWS</bold>");
        map.put("gui.tournaments.news.alert", "<red><bold>❗</bold></red>");
        map.put("gui.tournaments.empty", "<gray>No official tournaments scheduled at the moment.</gray>");
        map.put("gui.tournaments.champion", "<bold>🏆 CHAMPION</bold>");
        map.put("gui.tournaments.champion.format", "<yellow>🏆 <white>%s</white> 🏆</yellow>");
        map.put("gui.tournaments.status.upcoming", "<yellow>UPCOMING</yellow>");
        map.put("gui.tournaments.status.registration", "<green>REGISTRATION OPEN</green>");
        map.put("gui.tournaments.status.seeding", "<gold>SEEDING IN PROGRESS</gold>");
        map.put("gui.tournaments.status.in_progress", "<aqua>IN PROGRESS</aqua>");
        map.put("gui.tournaments.status.finished", "<dark_gray>FINISHED</dark_gray>");
        map.put("gui.tournaments.prize", "<gray>Prize:</gray> <white>%s</white>");
        // Takes two integers in order, enrolled then capacity, for example 12 and 16 giving "12 /
        // 16".
        map.put("gui.tournaments.enrolled", "<gray>Enrolled:</gray> <white>%d / %d</white>");
        map.put("gui.tournaments.register", "REGISTER");
        map.put("gui.tournaments.registered", "<green>✔ YOU ARE REGISTERED</green>");
        map.put("gui.tournaments.unregister", "<red>CANCEL REGISTRATION</red>");
        map.put("gui.tournaments.soon", "<gray>COMING SOON</gray>");
        map.put("gui.tournaments.players_title", "<bold>REGISTERED PLAYERS</bold>");
        map.put("gui.tournaments.players_empty", "<gray>No players on the list yet.</gray>");
        // The order is one integer, then two strings with nothing between them. The second string
        // is appended directly after the first inside the white tag.
        map.put("gui.tournaments.player_entry", "<gray>#%d  <white>%s%s</white></gray>");
        map.put("gui.tournaments.player_you", " <yellow>(You)</yellow>");
        map.put("gui.tournaments.announcements.title", "<bold>NEWS BOARD</bold>");
        map.put("gui.tournaments.announcements.empty", "<gray>No news at the moment.</gray>");
        map.put("gui.tournaments.prep.final", "<gold><bold>GRAND FINAL</bold></gold>");
        map.put("gui.tournaments.prep.phase", "<aqua><bold>PHASE %s</bold></aqua>");
        map.put("gui.tournaments.prep.title", "<bold>PREPARATION PHASE - %s</bold>");
        map.put("gui.tournaments.prep.time", "<gray>Time Left:</gray> <white>%s</white>");
        map.put("gui.tournaments.tooltip.pokemon", "<gold>%s</gold>");
        map.put("gui.tournaments.tooltip.level", "<white>Level: <white>%d</white></white>");
        map.put("gui.tournaments.ready.waiting", "<yellow>✔ WAITING FOR OPPONENT</yellow>");
        map.put("gui.tournaments.ready.min_pokemon", "<red>Min. 6 Pokémon</red>");
        map.put("gui.tournaments.ready.button", "<white><bold>I'M READY!</bold></white>");
        // Only the first number is a placeholder. The "/2" is fixed text.
        map.put("gui.tournaments.ready.count", "<gray>Ready Players:</gray> <white>%d/2</white>");
        map.put("gui.tournaments.error.title", "<red><bold>⚠ INVALID TEAM</bold></red>");
        map.put("gui.tournaments.error.ok", "<gray>GOT IT</gray>");
        map.put("gui.tournaments.unregister.title", "<red><bold>Warning!</bold></red>");
        map.put("gui.tournaments.unregister.desc", "<gray>Are you sure you want to leave?</gray>");
        map.put("gui.tournaments.unregister.yes", "<green>YES</green>");
        map.put("gui.tournaments.unregister.no", "<red>NO</red>");

        // Spectate
        map.put("gui.spectate.title", "<bold>SPECTATE BATTLES</bold>");
        map.put("gui.spectate.subtitle", "<gray>%d live battle(s) right now</gray>");
        map.put("gui.spectate.random", "RANDOM");
        map.put("gui.spectate.empty", "<gray>No active battles at the moment.</gray>");
        map.put("gui.spectate.turn", "TURN %d");
        map.put("gui.spectate.vs", "vs");
        map.put("gui.spectate.watch", "WATCH");
        map.put("gui.spectate.footer.ranked", "%s <gray>-</gray> <gold>Ranked</gold>");
        map.put("gui.spectate.footer.casual", "%s <gray>-</gray> <aqua>Casual</aqua>");
        map.put("gui.spectate.footer.custom", "%s <gray>-</gray> <aqua>Custom</aqua>");
        map.put("gui.spectate.footer.tournament", "%s <gray>-</gray> <aqua>Tournament</aqua>");

        // Profile
        map.put("gui.profile.visitor.title", "<bold>PROFILE OF %s</bold>");
        map.put("gui.profile.visitor.unknown", "Unknown Player");
        map.put("gui.profile.favorite.none", "<gray>None</gray>");
        map.put("gui.profile.favorite", "<yellow>★ %s</yellow>");
        map.put("gui.profile.max_elo", "<gray>Peak Elo:</gray> <white>%d</white> <dark_gray>(%s)</dark_gray>");
        map.put("gui.profile.badge.days", "DAYS");
        map.put("gui.profile.badge.honor", "HONOR");
        map.put("gui.profile.stats.matches", "MATCHES");
        map.put("gui.profile.stats.wins", "WINS");
        map.put("gui.profile.stats.winrate", "WIN RATE");
        map.put("gui.profile.stats.turns", "AVG TURNS");
        map.put("gui.profile.stats.quits", "QUITS");
        map.put("gui.profile.section.ranked", "<bold>⚔ ELO BY FORMAT - RANKED</bold>");
        map.put("gui.profile.section.casual", "<bold>🎮 CASUAL TRACKER</bold>");
        map.put("gui.profile.section.monotype", "<bold>✨ MONOTYPE MASTERY</bold>");
        map.put("gui.profile.format.singles", "Singles");
        map.put("gui.profile.format.doubles", "Doubles");
        map.put("gui.profile.format.triples", "Triples");
        map.put("gui.profile.card.matches", "MATCHES");
        map.put("gui.profile.card.winrate", "WIN RATE");
        // Two integers, for example 3 and 10, give "3 / 10".
        map.put("gui.profile.card.progress", "%d / %d");
        map.put("gui.profile.card.streak", "<gray>Streak:</gray> <white>%s</white>");
        map.put("gui.profile.casual.wins", "Wins");
        map.put("gui.profile.casual.win_prefix", "w %d");
        map.put("gui.profile.type.normal", "Normal");
        map.put("gui.profile.type.fire", "Fire");
        map.put("gui.profile.type.water", "Water");
        map.put("gui.profile.type.grass", "Grass");
        map.put("gui.profile.type.electric", "Electric");
        map.put("gui.profile.type.ice", "Ice");
        map.put("gui.profile.type.fighting", "Fighting");
        map.put("gui.profile.type.poison", "Poison");
        map.put("gui.profile.type.ground", "Ground");
        map.put("gui.profile.type.flying", "Flying");
        map.put("gui.profile.type.psychic", "Psychic");
        map.put("gui.profile.type.bug", "Bug");
        map.put("gui.profile.type.rock", "Rock");
        map.put("gui.profile.type.ghost", "Ghost");
        map.put("gui.profile.type.dragon", "Dragon");
        map.put("gui.profile.type.dark", "Dark");
        map.put("gui.profile.type.steel", "Steel");
        map.put("gui.profile.type.fairy", "Fairy");
        // With 7 this yields "7W".
        map.put("gui.profile.monotype.wins", "%dW");

        // Leaderboard (Ranking)
        map.put("gui.leaderboard.title", "<bold>RANKED LEADERBOARD</bold>");
        map.put("gui.leaderboard.subtitle", "<gray>Top 100 - %s</gray>");
        map.put("gui.leaderboard.format.singles", "SINGLES");
        map.put("gui.leaderboard.format.doubles", "DOUBLES");
        map.put("gui.leaderboard.format.triples", "TRIPLES");
        map.put("gui.leaderboard.header.rank", "#");
        map.put("gui.leaderboard.header.player", "PLAYER");
        map.put("gui.leaderboard.header.points", "POINTS");
        map.put("gui.leaderboard.header.winrate", "WIN RATE");
        map.put("gui.leaderboard.position", "#%d");
        map.put("gui.leaderboard.profile_button", "PROFILE");
        map.put("gui.leaderboard.empty", "<gray>No matches recorded yet.</gray>");

        // History
        map.put("gui.history.title", "<bold>MATCH HISTORY</bold>");
        map.put("gui.history.empty", "<gray>You haven't fought any battles yet.</gray>");
        map.put("gui.history.victory", "<green>VICTORY</green>");
        map.put("gui.history.defeat", "<red>DEFEAT</red>");
        map.put("gui.history.versus", "<gray>vs</gray>");
        map.put("gui.history.details.title", "<bold>BATTLE DETAILS</bold>");
        map.put("gui.history.details.own_team", "YOUR TEAM:");
        map.put("gui.history.details.opponent_team", "OPPONENT'S TEAM:");
        map.put("gui.history.details.profile_button", "VIEW");
        map.put("gui.history.tooltip.level", "<yellow>%s</yellow> <gray>(Lv. %d)</gray>");
        // This pattern ends in a space and has no placeholder. Extra arguments to String.format
        // are ignored, so a value must be appended to the translated text, not passed as an
        // argument.
        map.put("gui.history.tooltip.item", "<gray>Item:</gray> ");
        map.put("gui.history.tooltip.item.none", "<gray>Item:</gray> <dark_gray>None</dark_gray>");
        map.put("gui.history.tooltip.ability", "<gray>Ability:</gray> ");
        map.put("gui.history.tooltip.nature", "<gray>Nature:</gray> ");
        map.put("gui.history.tooltip.moves", "<gray>Moves:</gray>");
        map.put("gui.play.tooltip.item", "<gray>Item:</gray> ");
        map.put("gui.play.tooltip.item.none", "<gray>Item:</gray> <dark_gray>None</dark_gray>");
        map.put("gui.play.tooltip.ability", "<gray>Ability:</gray> ");
        map.put("gui.play.tooltip.nature", "<gray>Nature:</gray> ");
        map.put("gui.play.tooltip.moves", "<gray>Moves:</gray>");

        // Missions
        map.put("gui.missions.title", "<bold>QUEST BOARD</bold>");
        map.put("gui.missions.group.daily", "<bold>DAILY QUESTS</bold>");
        map.put("gui.missions.group.weekly", "<bold>WEEKLY QUESTS</bold>");
        map.put("gui.missions.group.permanent", "<bold>PERMANENT QUESTS</bold>");
        map.put("gui.missions.empty", "<gray>No quests available at the moment.</gray>");
        map.put("gui.missions.progress", "%d / %d");
        map.put("gui.missions.tooltip.claim", "<green>✔ Click to claim reward!</green>");
        map.put("gui.missions.timer.prefix", "<gray>Reset:</gray> <white>%s</white>");
        map.put("gui.missions.timer.now", "<green>Now!</green>");
        // Uses %s, not %d, so these timer parts accept strings as well as numbers without
        // throwing.
        map.put("gui.missions.timer.days_hours", "%sd %sh");
        map.put("gui.missions.timer.hours_mins", "%sh %sm");
        map.put("gui.missions.timer.mins", "%sm");

        // Shop
        map.put("gui.shop.title", "<bold>BATTLEHUB SHOP</bold>");
        map.put("gui.shop.subtitle", "<gray>Exclusive Cosmetics, Skins, and Bundles!</gray>");
        map.put("gui.shop.featured.bundle", "<gold>FEATURED BUNDLE</gold>");
        map.put("gui.shop.featured.item", "<gold>FEATURED ITEM</gold>");
        map.put("gui.shop.catalog", "📦 GENERAL CATALOG");
        map.put("gui.shop.rotation", "⭐ DAILY ROTATION");
        map.put("gui.shop.updating", "<yellow>Updating...</yellow>");
        // %02d pads to two digits: 1, 5 and 9 give "01h 05m 09s". The pattern needs three integer
        // arguments.
        map.put("gui.shop.updates_in", "<gray>Updates in:</gray> <white>%02dh %02dm %02ds</white>");
        map.put("gui.shop.loading", "<gray>Loading resources...</gray>");
        map.put("gui.shop.sold_out", "<red>SOLD OUT</red>");
        map.put("gui.shop.buy", "BUY NOW");
        map.put("gui.shop.tooltip.includes", "<gray>This bundle includes:</gray>");

        // Sidebar
        map.put("gui.sidebar.play", "PLAY");
        map.put("gui.sidebar.tournaments", "TOURNAMENTS");
        map.put("gui.sidebar.spectate", "SPECTATE");
        map.put("gui.sidebar.profile", "PROFILE");
        map.put("gui.sidebar.ranking", "RANKING");
        map.put("gui.sidebar.history", "HISTORY");
        map.put("gui.sidebar.missions", "MISSIONS");
        map.put("gui.sidebar.shop", "SHOP");

        // Announcements
        map.put("gui.announcements.tab", "📢 NEWS");
        map.put("gui.announcements.title", "<bold>NEWS BOARD</bold>");

        // Client State Messages
        map.put("gui.clientstate.none", "<gray>None</gray>");
        map.put("gui.clientstate.beginner", "<gray>Beginner</gray>");
        map.put("gui.clientstate.na", "<dark_gray>N/A</dark_gray>");

        // Party Preview Tooltips
        map.put("gui.partypreview.level_short", "<white>Lv %d</white>");
        map.put("gui.partypreview.level", "<white>Level:</white> <white>%d</white>");
        map.put("gui.partypreview.nature", "<gray>Nature:</gray> ");
        map.put("gui.partypreview.nature_delta", " <dark_gray>(%s)</dark_gray>");
        map.put("gui.partypreview.ability", "<gray>Ability:</gray> ");
        map.put("gui.partypreview.held_item", "<gray>Item:</gray> ");
        map.put("gui.partypreview.shiny", "<yellow>★ Shiny</yellow>");
        map.put("gui.partypreview.moves", "<gray>Moves:</gray>");
        // The pattern opens <white> without closing it. Any text joined after this prefix is
        // inside that tag when the combined string is parsed.
        map.put("gui.partypreview.move_prefix", "<dark_gray>- </dark_gray><white>");

        // Profile Tiers
        map.put("gui.profile.tier.master", "<light_purple>Master Ball</light_purple>");
        map.put("gui.profile.tier.cherish", "<red>Cherish Ball</red>");
        map.put("gui.profile.tier.luxury", "<gold>Luxury Ball</gold>");
        map.put("gui.profile.tier.quick", "<aqua>Quick Ball</aqua>");
        map.put("gui.profile.tier.ultra", "<yellow>Ultra Ball</yellow>");
        map.put("gui.profile.tier.great", "<blue>Great Ball</blue>");
        map.put("gui.profile.tier.premier", "<white>Premier Ball</white>");
        map.put("gui.profile.tier.poke", "<red>Poke Ball</red>");

        // Battle Lead Selection
        map.put("gui.battle.lead.title", "<bold>LEAD SELECTION</bold>");
        map.put("gui.battle.lead.confirmed", "<green>Confirmed</green>");
        map.put("gui.battle.lead.confirm_leads", "CONFIRM LEADS");

        // Battle Transition
        map.put("gui.battle.transition.title", "<bold>! BATTLE !</bold>");
        map.put("gui.battle.transition.subtitle", "<yellow>Select your lead Pokemon!</yellow>");
        map.put("gui.battle.transition.vs", "<gray>vs</gray>");
        map.put("gui.battle.transition.you", "<green>(You)</green>");
        map.put("gui.battle.transition.opponent", "<red>(Opponent)</red>");
        map.put("gui.battle.transition.unknown_pokemon", "<dark_gray>???</dark_gray>");
        map.put("gui.battle.transition.level_tag", "<yellow>Lv %d</yellow>");
        map.put("gui.battle.transition.tooltip.level", "<gold>%s</gold>  <gray>Lv.%d</gray>");
        map.put("gui.battle.transition.tooltip.ability", "<gray>Ability:</gray> <white>%s</white>");
        map.put("gui.battle.transition.tooltip.nature", "<gray>Nature:</gray> <white>%s</white>");
        map.put("gui.battle.transition.tooltip.moves", "<gray>Moves:</gray>");
        map.put("gui.battle.transition.tooltip.move_entry", "  <white>%s</white>");
        map.put("gui.battle.transition.timer", "<gray>Time to select:</gray> <white>%s</white>");
        map.put("gui.battle.transition.timer.starting", "<green>Starting...</green>");
        map.put("gui.battle.transition.timer.sec", "%ds");

        // Post Match
        map.put("gui.postmatch.title", "<bold>Match Results</bold>");
        map.put("gui.postmatch.close", "<red>✖</red>  Close");
        map.put("gui.postmatch.mode.ranked", "<gold>★  Ranked</gold>");
        map.put("gui.postmatch.mode.casual", "<aqua>◆  Casual</aqua>");
        map.put("gui.postmatch.result.victory", "<green><bold>VICTORY!</bold></green>");
        map.put("gui.postmatch.result.defeat", "<red><bold>DEFEAT</bold></red>");
        map.put("gui.postmatch.vs", "<gray>vs</gray>  <white>%s</white>");
        map.put("gui.postmatch.stats.record", "Record");
        map.put("gui.postmatch.stats.streak", "Streak");
        map.put("gui.postmatch.stats.rank", "Rank");
        map.put("gui.postmatch.stats.rank_format", "<gray>#</gray>%d <dark_gray>/ %d</dark_gray>");
        map.put("gui.postmatch.stats.rank_empty", "<dark_gray>--</dark_gray>");
        map.put("gui.postmatch.elo.casual_notice", "<dark_gray>Casual match — no Elo change</dark_gray>");
        // Takes two strings in order: the first comes before the white value, and the second is
        // wrapped in white.
        map.put("gui.postmatch.elo.delta_format", "%s  <white>%s</white>  <gray>Elo</gray>");
        map.put("gui.postmatch.tier.master", "<light_purple><bold>Master Ball</bold></light_purple>");
        map.put("gui.postmatch.tier.cherish", "<red><bold>Cherish Ball</bold></red>");
        map.put("gui.postmatch.tier.luxury", "<gold><bold>Luxury Ball</bold></gold>");
        map.put("gui.postmatch.tier.quick", "<aqua><bold>Quick Ball</bold></aqua>");
        map.put("gui.postmatch.tier.ultra", "<yellow><bold>Ultra Ball</bold></yellow>");
        map.put("gui.postmatch.tier.great", "<blue><bold>Great Ball</bold></blue>");
        map.put("gui.postmatch.tier.premier", "<white><bold>Premier Ball</bold></white>");
        map.put("gui.postmatch.tier.poke", "<red>Poke Ball</red>");

        // Queue Status
        map.put("gui.queuestatus.quick", "<aqua>Casual</aqua>");
        map.put("gui.queuestatus.default_ladder", "Default Ladder");
        map.put("gui.queuestatus.default_rules", "Standard Rules");
        map.put("gui.queuestatus.match_found", "<green><bold>MATCH FOUND!</bold></green>");
        map.put("gui.queuestatus.searching.ranked", "<gold>Searching Ranked Match...</gold>");
        map.put("gui.queuestatus.searching.casual", "<aqua>Searching Casual Match...</aqua>");
        map.put("gui.queuestatus.vs", "<gray>vs</gray> <white>%s</white>");
        map.put("gui.queuestatus.starting", "<green>Starting in %d...</green>");
        map.put("gui.queuestatus.team", "Team of %d");
        map.put("gui.queuestatus.mode", "%s <gray>-</gray> %s");
        map.put("gui.queuestatus.status_time", "<gray>Searching...</gray> <white>%s</white>");
        map.put("gui.queuestatus.status", "<gray>Searching...</gray>");
        map.put("gui.queuestatus.ranked", "<gold>Ranked</gold>");
        map.put("gui.queuestatus.queue", "Queue");
        map.put("gui.queuestatus.open", "Open Level");
        map.put("gui.queuestatus.level_short", "Lv. %s");

        // Menu Renderer
        map.put("gui.renderer.badge.unranked", "<dark_gray>Unranked</dark_gray>");

        // Shop System Logs & Feedbacks
        map.put("shop.log.loaded", "[BattleHUB] Shop module successfully loaded with %d active products.");
        // The argument is placed right after the slash.
        map.put("shop.log.debug_cmd", "[BattleHUB DEBUG] Executing backend purchase payload: /%s");
        map.put("shop.feedback.not_found", "Product not found in the catalog.");
        map.put("shop.feedback.limit_reached", "You have reached the maximum purchase!");
        map.put("shop.feedback.no_balance", "Insufficient balance!");
        map.put("shop.feedback.success", "successfully!");

        // Shop Rotation System
        map.put("shop.rotation.log.spinning", "[BattleHUB] Executing Daily Pokémon Shop Rotation algorithm...");
        map.put("shop.rotation.tag.shiny", "<yellow>(Shiny)</yellow> ");
        // The Java escape puts a real newline into the pattern. Gson saves it as \n in the file,
        // and reading it back restores the newline.
        map.put("shop.rotation.desc.rarity", "Rarity: %s\nPerfect IVs: %d");

        // Quest System Notices & Types
        map.put("quest.notice.completed", "<green><bold>[BattleHUB] ✔ Mission Completed!</bold></green> <gray>%s <dark_gray>|</dark_gray> Reward: <white>%s</white> <dark_gray>|</dark_gray> Use <white>/battlehub</white> to claim.</gray>");
        map.put("quest.notice.claimed", "<green><bold>[BattleHUB] ✔ Reward Claimed!</bold></green> <gray>%s <dark_gray>→ </dark_gray><white>%s</white></gray>");
        map.put("quest.type.play_matches", "Play Matches");
        map.put("quest.type.win_matches", "Win Matches");
        map.put("quest.type.win_ranked", "Win Ranked Matches");
        map.put("quest.type.win_streak", "Achieve Win Streak");
        map.put("quest.type.play_ranked", "Play Ranked Matches");
        map.put("quest.type.play_casual", "Play Casual Matches");
        map.put("quest.type.use_type", "Deploy Pokémon Type");
        map.put("quest.type.win_with_alive", "Win With Survivors");
        map.put("quest.type.win_fast", "Fast Victory");
        map.put("quest.type.play_long", "Endurance Battle");
        map.put("quest.type.win_by_forfeit", "Win By Opponent Forfeit");
        map.put("quest.type.play_no_forfeit", "Honorable Fighter");
        map.put("quest.type.play_monotype", "Play Monotype");
        map.put("quest.type.knockout_total", "Total Knockouts");
        map.put("quest.type.master_monotype", "Monotype Mastery");

        // Play GUI Stat Abbreviations
        map.put("gui.play.stat.atk", "Atk");
        map.put("gui.play.stat.def", "Def");
        map.put("gui.play.stat.spatk", "SpA");
        map.put("gui.play.stat.spdef", "SpD");
        map.put("gui.play.stat.speed", "Spe");
        map.put("gui.play.stat.hp", "HP");

        // Announcements System Logs
        map.put("announcements.log.sync_success", "[BattleHUB] Announcements synchronized with the server network. Current version: %d");
        map.put("announcements.log.sync_error", "[BattleHUB] Critical error synchronizing announcements from the network!");
        map.put("announcements.log.loading", "[BattleHUB] Initializing Announcements module...");
        map.put("gui.announcements.error.load", "<red>⚠ Error loading local announcements data.</red>");

        // Camera / Cinematic System
        map.put("gui.play.camera.button", "<gray>📷 Camera</gray>");
        map.put("gui.play.camera.title", "<gold>Cinematic Mode</gold>");
        map.put("gui.play.camera.cinematic", "Enable Cinematic");
        map.put("gui.play.camera.style_prefix", "Style:");
        map.put("gui.play.camera.style.orbit", "<aqua>Circular Orbit</aqua>");
        map.put("gui.play.camera.style.focus", "<aqua>Action Focus</aqua>");
        map.put("gui.play.camera.save", "<white>Save</white>");

        // Chat system
        map.put("gui.chat.input.placeholder", "Type your message here...");
        // A key added anywhere in this method reaches existing files on the next loadFile, through
        // the missing-key merge, without overwriting edited entries.
        map.put("gui.chat.no_messages", "No messages...");

        // The map is returned without being stored here. The field initializer and loadFile each
        // decide what to do with it.
        return map;
    }
}
