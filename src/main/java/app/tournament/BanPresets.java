/*
 * Loads named species ban lists from JSON files in the config folder and merges the requested
 * lists into one ban set. reloadPresets first writes a built-in default file for each of twelve
 * preset names, but only where that file is absent. It then reads every .json file in the folder
 * into a static map keyed by file name without the extension. resolveBanList unions the sets for
 * the requested keys, so it sees presets only after reloadPresets has run.
 */
package app.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public class BanPresets {
    /**
     * Pretty printing keeps the default files readable and editable by hand; the same instance
     * parses them back.
     */
    private static final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Maps a preset name (file name without .json) to normalized, lower-case species ids; the
     * whole map is rebuilt on each reload.
     */
    private static final Map<String, Set<String>> banPresets = new HashMap<>();

    public static void reloadPresets() {
        // Clearing first means a preset whose file was removed disappears, though a removed
        // default file is written again just below and so comes back.
        banPresets.clear();
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders/ban_presets");
        // If creating the folder fails, each default write logs a stack trace and listFiles
        // returns null, leaving the map empty.
        if (!dir.exists()) dir.mkdirs();

        // Defaults are written only where no file exists, so an operator's edits to these files
        // survive every reload. The list arguments are still built on every call.
        writeDefaultPreset(new File(dir, "legendaries.json"), legendariesPreset());
        writeDefaultPreset(new File(dir, "ultra_beasts.json"), ultraBeastsPreset());
        writeDefaultPreset(new File(dir, "paradoxes.json"), paradoxesPreset());
        writeDefaultPreset(new File(dir, "ubers.json"), ubersPreset());
        writeDefaultPreset(new File(dir, "ou.json"), ouPreset());
        writeDefaultPreset(new File(dir, "uu.json"), uuPreset());
        writeDefaultPreset(new File(dir, "ru.json"), ruPreset());
        writeDefaultPreset(new File(dir, "nu.json"), nuPreset());
        writeDefaultPreset(new File(dir, "pu.json"), puPreset());
        writeDefaultPreset(new File(dir, "lc.json"), lcPreset());
        writeDefaultPreset(new File(dir, "doubles_ou.json"), doublesOuPreset());
        writeDefaultPreset(new File(dir, "monotype.json"), monotypePreset());

        // Any .json file counts, so operators can add presets of their own. The suffix test is
        // case-sensitive, so a name ending in .JSON is skipped.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                try (FileReader reader = new FileReader(file)) {
                    // Parsed as a raw List. A non-string element such as a number, or a null
                    // element, makes the loop below throw, and the catch then skips the whole file
                    // because put runs only after the loop. An empty file parses to null and is
                    // skipped without a log.
                    List<String> list = prettyGson.fromJson(reader, List.class);
                    if (list != null) {
                        Set<String> set = new HashSet<>();
                        // Lower-cases each id in the root locale, removes every cobblemon:
                        // occurrence, then trims, so " Cobblemon:Mewtwo " becomes mewtwo.
                        // Duplicate entries collapse in the set.
                        for (String s : list) set.add(s.toLowerCase(Locale.ROOT).replace("cobblemon:", "").trim());
                        // replace removes every .json occurrence, so ou.json becomes ou. Callers
                        // of resolveBanList must pass that key.
                        banPresets.put(file.getName().replace(".json", ""), set);
                    }
                } catch (Exception e) {
                    // A bad file is logged with its name and skipped; the remaining files still
                    // load.
                    CobblemonBattleHUB.LOGGER.error(String.format(CommandLang.translate("preset.ban.log.error"), file.getName()), e);
                }
            }
        }
        // The count includes user-added files as well as the defaults.
        CobblemonBattleHUB.LOGGER.info(String.format(CommandLang.translate("main.log.loaded_ban_presets"), banPresets.size()));
    }

    /**
     * Returns a new set holding the union of every named preset; null or empty input gives an
     * empty set. Tags are looked up exactly as given, with no lower-casing, so Ou does not match
     * ou, and unknown tags are ignored without a log. With the default files, ["ubers", "lc"]
     * yields calyrexshadow plus the twenty lc ids.
     */
    public static Set<String> resolveBanList(List<String> rawBans) {
        Set<String> banlist = new HashSet<>();
        if (rawBans == null || rawBans.isEmpty()) return banlist;

        for (String tag : rawBans) {
            Set<String> preset = banPresets.get(tag);
            if (preset != null) banlist.addAll(preset);
        }
        return banlist;
    }

    /**
     * Writes data as a pretty JSON array only when the file is missing. A write failure is printed
     * to standard error, and the read pass then finds no file for that name.
     */
    private static void writeDefaultPreset(File file, List<String> data) {
        if (!file.exists()) {
            try (FileWriter writer = new FileWriter(file)) {
                prettyGson.toJson(data, writer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default for legendaries.json. Like every list here, its ids carry no cobblemon: prefix and
     * already match the form reloadPresets normalizes to.
     */
    private static List<String> legendariesPreset() {
        return Arrays.asList(
            "mewtwo", "articuno", "zapdos", "moltres", "lugia", "hooh", "raikou", "entei", "suicune",
            "kyogre", "groudon", "rayquaza", "deoxys", "regirock", "regice", "registeel", 
            "latias", "latios", "dialga", "palkia", "giratina", "arceus", "uxie", "mesprit", "azelf",
            "heatran", "regigigas", "cresselia", "reshiram", "zekrom", "kyurem", "cobalion", 
            "terrakion", "virizion", "tornadus", "thundurus", "landorus", "xerneas", "yveltal", 
            "zygarde", "cosmog", "cosmoem", "solgaleo", "lunala", "necrozma", "tapukoko", 
            "tapulele", "tapubulu", "tapufini", "zacian", "zamazenta", "eternatus", "calyrex", 
            "kubfu", "urshifu", "regieleki", "regidrago", "glastrier", "spectrier", "enamorus",
            "koraidon", "miraidon", "terapagos", "wochien", "chienpao", "tinglu", "chiyu",
            "wyrdeer", "ursaluna", "sneasler"
        );
    }

    /**
     * Default for ultra_beasts.json, a standalone list that is not folded into any tier.
     */
    private static List<String> ultraBeastsPreset() {
        return Arrays.asList(
            "nihilego", "buzzwole", "pheromosa", "xurkitree", "celesteela", "kartana", 
            "guzzlord", "poipole", "naganadel", "stakataka", "blacephalon"
        );
    }

    /**
     * Default for paradoxes.json, also standalone.
     */
    private static List<String> paradoxesPreset() {
        return Arrays.asList(
            "greattusk", "screamtail", "brutebonnet", "fluttermane", "slitherwing", "sandyshocks", 
            "roaringmoon", "irontreads", "ironbundle", "ironhands", "ironjugulis", "ironmoth", 
            "ironthorns", "ironvaliant", "walkingwake", "ironleaves", "gougingfire", "ragingbolt",
            "ironboulder", "ironcrown"
        );
    }

    /**
     * Base of the tier chain: ou, and through it uu, ru, nu, pu and monotype, all start from this
     * single entry.
     */
    private static List<String> ubersPreset() {
        return Arrays.asList("calyrexshadow");
    }

    private static List<String> ouPreset() {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and addAll on it would
        // throw UnsupportedOperationException.
        List<String> ou = new ArrayList<>(ubersPreset());
        ou.addAll(Arrays.asList(
            "mewtwo", "lugia", "hooh", "kyogre", "groudon", "rayquaza", "dialga", "palkia", 
            "giratina", "arceus", "reshiram", "zekrom", "kyurem", "xerneas", "yveltal", 
            "solgaleo", "lunala", "necrozma", "zacian", "zamazenta", "eternatus", "calyrex",
            "koraidon", "miraidon", "terapagos", "fluttermane", "palafin", "ironbundle",
            "chiyu", "chienpao", "annihilape", "espathra", "urshifu", "ursalunabloodmoon", 
            "ogerponhearthflame", "volcarona", "baxcalibur", "roaringmoon", "deoxys",
            "darkrai", "magearna", "shayminsky", "genesect", "naganadel", "gougingfire"
        ));
        // Each lower tier bans everything above it; ou holds ubers plus its own entries.
        return ou;
    }

    private static List<String> uuPreset() {
        // Starts from the whole ou list, so a uu ban set also bans every ou and ubers species.
        List<String> uu = new ArrayList<>(ouPreset());
        uu.addAll(Arrays.asList(
            "dragapult", "dragonite", "gholdengo", "greattusk", "ironvaliant", "kingambit", 
            "landorus", "ogerponwellspring", "ragingbolt", "tinglu", "clefable", "corviknight",
            "deoxysspeed", "gliscor", "hatterene", "ironboulder", "primarina", "samurottalola",
            "serperior", "skarmory", "slowkinggalar", "toxapex", "walkingwake", "weavile", 
            "zapdos", "cinderace", "enamorus", "greninja", "ironmoth", "ogerpon", "rillaboom",
            "cinderace"
        ));
        return uu;
    }

    private static List<String> ruPreset() {
        // The chain continues: ru is uu plus these entries, nu is ru plus more, and pu is nu plus
        // more. Each call rebuilds the whole chain from ubersPreset.
        List<String> ru = new ArrayList<>(uuPreset());
        ru.addAll(Arrays.asList(
            "azumarill", "cobalion", "excadrill", "hydreigon", "ironcrown", "keldeo", "latias", 
            "latios", "lokix", "mamoswine", "mandibuzz", "metagross", "okidogi", "pecharunt", 
            "quaqueval", "ribombee", "scizor", "sinistcha", "skeledirge", "slitherwing", 
            "terrakion", "thundurus", "tornadustherian", "venusaur", "blissey", "donphan", 
            "empoleon", "gengar", "hippowdon", "infernape", "jirachi", "lucario", "tinkaton"
        ));
        return ru;
    }

    private static List<String> nuPreset() {
        // nu inherits every ru, uu, ou and ubers entry.
        List<String> nu = new ArrayList<>(ruPreset());
        nu.addAll(Arrays.asList(
            "amoonguss", "arcanine", "armarouge", "barraskewda", "basculegion", "braviary", 
            "breloom", "chesnaught", "cloyster", "conkeldurr", "crawdaunt", "cyclizar", 
            "decidueye", "diancie", "dondozo", "dragalge", "espeon", "fezendipiti", "flygon", 
            "forretress", "galvantula", "garganacl", "gastrodon", "goodra", "grafaiai", 
            "grimmsnarl", "gyarados", "haxorus", "heracross", "hoopa", "incineroar", "inteleon",
            "krookodile", "lycanroc", "magnezone", "mienshao", "milotic", "mimikyu", "munkidori",
            "noivern", "polteageist", "porygonz", "raikou", "regieleki", "reuniclus", "rhyperior",
            "rotomwash", "salamence", "salazzle", "slowbro", "snorlax", "staraptor", "suicune", 
            "sylveon", "talonflame", "tentacruel", "toedscruel", "tyranitar", "umbreon", 
            "vaporeon", "yanmega", "zarude", "zoroark"
        ));
        return nu;
    }

    private static List<String> puPreset() {
        // pu is the widest tier list, holding the full nu chain plus these entries.
        List<String> pu = new ArrayList<>(nuPreset());
        pu.addAll(Arrays.asList(
            "ambipom", "appletun", "articuno", "avalugg", "bellibolt", "bombirdier", "bronzong", 
            "bruxish", "centiskorch", "charizard", "cinccino", "clawitzer", "coalossal", "comfey", 
            "copperajah", "crabominable", "drapion", "drednaw", "drifblim", "electrode", "florges", 
            "frosmoth", "gallade", "galarianbro", "golurk", "golisopod", "hariyama", "houndoom",
            "jolteon", "kilowattrel", "kleavor", "machamp", "meloetta", "mismagius", "muk", 
            "ninetales", "oricorio", "passimian", "qwilfish", "regice", "regirock", "registeel",
            "rotomheat", "sandaconda", "scrafty", "seismitoad", "shiftry", "sirfetchd", "slowpoke",
            "smeargle", "swampert", "tauros", "toxicroak", "tsareena", "typhlosion", "uxie",
            "vikavolt", "virizion", "weezing"
        ));
        return pu;
    }

    /**
     * lc stands alone and is not built on the tier chain.
     */
    private static List<String> lcPreset() {
        return Arrays.asList(
            "dunsparce", "flittle", "gastly", "girafarig", "meditite", "misdreavus", "murkrow", 
            "rufflet", "scyther", "sneasel", "sneaselhisui", "vulpix", "yanma", "cutiefly", 
            "gothita", "corsola", "drifloon", "magby", "tangela", "vulpixalola"
        );
    }

    /**
     * Starts from an empty list rather than ou, so doubles_ou bans only these entries.
     */
    private static List<String> doublesOuPreset() {
        List<String> doublesOu = new ArrayList<>();
        doublesOu.addAll(Arrays.asList(
            "mewtwo", "kyogre", "groudon", "rayquaza", "dialga", "palkia", "giratina", "arceus", 
            "reshiram", "zekrom", "kyurem", "xerneas", "yveltal", "solgaleo", "lunala", 
            "necrozma", "zacian", "zamazenta", "eternatus", "calyrex", "koraidon", "miraidon",
            "terapagos", "annihilape", "fluttermane", "urshifu"
        ));
        return doublesOu;
    }

    private static List<String> monotypePreset() {
        // Monotype adds its own entries on top of the full ou list.
        List<String> monotype = new ArrayList<>(ouPreset());
        monotype.addAll(Arrays.asList(
            "ursaluna", "spectrier", "houndstone", "sneasler", "landorusincarnate", "ironvaliant", "bazcalibur"
        ));
        return monotype;
    }
}
