/*
 * Rolls a timed shop rotation of Pokémon offers from weighted pools and IV tiers, and keeps both
 * its settings and the rolled result as JSON files in the loader's config directory. loadRotation
 * writes default settings when the settings file is absent, reads the settings and the live state,
 * and calls spinRotation once the stored expiry has passed or the rotation is empty. spinRotation
 * refills rotationState.activeRotation with ShopManager.ShopProduct entries, each carrying a give
 * command, then sets the next expiry and saves the state. spinRotation reads both static fields,
 * so loadRotation must have set them first.
 */
package cobblemon.battlehub.shop;

import app.tournament.Translations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages Pokémon Gacha Rotation Rolls: logic, weighting, and live persistence.
 */
public class RotationManager {

    /**
     * Pretty printing keeps the JSON hand-editable, and disabling HTML escaping writes the '<' and
     * '>' of tags such as the currencyName markup literally instead of as unicode escapes.
     */
    private static final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Resolved once at class initialisation; both files below live in this subfolder.
     */
    private static final File configDir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub");
    /**
     * Holds the hand-editable settings; it is written only when absent and is read on every load.
     */
    private static final File configFile = new File(configDir, "pkmrotation_config.json");
    /**
     * Holds the rolled products and their expiry, and is overwritten in full after each spin.
     */
    private static final File liveFile = new File(configDir, "pkmrotation_live.json");

    /**
     * Null until loadRotation succeeds or writeDefaultConfig runs; it is replaced on each load.
     */
    public static RotationConfig rotationConfig;
    /**
     * May carry over from an earlier load if reading the live file fails, because a failed parse
     * never reassigns it.
     */
    public static RotationState rotationState;

    // Config structure containing default generation choices
    public static class RotationConfig {
        /**
         * Converted to milliseconds with 3600000L, a long, so large hour values do not overflow
         * int arithmetic.
         */
        public int intervalHours = 12;
        /**
         * Counts roll attempts, not guaranteed products: an attempt that lands on an empty pool is
         * skipped, so the rotation can hold fewer entries.
         */
        public int pokemonsPerRotation = 12;
        /**
         * Compared with nextDouble() * 100 using <=, so 2.5 gives about a 2.5% chance per roll,
         * and even 0 lets a roll of exactly 0.0 through.
         */
        public double shinyChancePercent = 2.5;
        /**
         * Applied after the IV tier multiplier; the order does not change the product.
         */
        public double shinyPriceMultiplier = 3.0;
        /**
         * Copied unchanged onto every rolled product along with currencyName; the %price% token is
         * not substituted here.
         */
        public String currency = "Dollars";
        public String currencyName = "<green><bold>%price%$</bold></green>";

        /**
         * The summed weights are passed to Random.nextInt, which throws IllegalArgumentException
         * unless the total is positive, so this list needs at least one positive weight.
         */
        public List<PoolDef> pools = new ArrayList<>();
        /**
         * Also needs a positive total weight, because nextInt is called with it on every roll,
         * even though the price step tolerates no tier being chosen.
         */
        public List<IvTier> ivTiers = new ArrayList<>();
    }

    /**
     * The name is upper-cased into each product description, weight is relative to the other
     * pools, and each species id becomes both the command argument and the image reference.
     */
    public static class PoolDef {
        public String name;
        public int weight;
        public double basePrice;
        public List<String> pokemons = new ArrayList<>();
    }

    /**
     * perfectIvs becomes the min_perfect_ivs command argument, and priceMultiplier scales the
     * pool's base price.
     */
    public static class IvTier {
        public int perfectIvs;
        public int weight;
        public double priceMultiplier;
    }

    // Dynamic Rolled Rotation state
    public static class RotationState {
        public long nextRotationTimeMs;
        public List<ShopManager.ShopProduct> activeRotation = new ArrayList<>();
    }

    /**
     * Missing JSON keys keep the field initialisers, because Gson builds these classes through
     * their no-arg constructors.
     */
    public static void loadRotation() {
        if (!configDir.exists()) configDir.mkdirs();

        // writeDefaultConfig already assigns rotationConfig, but the file is read back below
        // anyway so disk and memory match.
        if (!configFile.exists()) {
            writeDefaultConfig();
        }

        // Load config
        try (FileReader reader = new FileReader(configFile)) {
            rotationConfig = gson.fromJson(reader, RotationConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Leaves rotationState as it was and skips any spin, so a bad settings file keeps the
            // previous rotation in memory.
            return;
        }

        // Load or initialize live state
        if (liveFile.exists()) {
            try (FileReader reader = new FileReader(liveFile)) {
                rotationState = gson.fromJson(reader, RotationState.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh state has expiry 0 and an empty list, so the check below always spins it.
        if (rotationState == null) {
            rotationState = new RotationState();
        }

        // If the timer has expired or state is empty, roll a new rotation
        long now = System.currentTimeMillis();
        // For example, with an expiry still one hour ahead but an empty list, a new rotation is
        // rolled anyway.
        if (now >= rotationState.nextRotationTimeMs || rotationState.activeRotation.isEmpty()) {
            spinRotation();
        }
    }

    /**
     * Discards the current products and rolls new ones regardless of the timer; it needs
     * rotationConfig and rotationState to be non-null.
     */
    public static void spinRotation() {
        System.out.println(Translations.translate("shop.rotation.log.spinning"));
        // Clearing first ensures old products disappear even if every attempt below is skipped.
        rotationState.activeRotation.clear();
        Random random = new Random();

        // Pre-calculate pool and IV tier weight sums
        int totalPoolWeight = rotationConfig.pools.stream().mapToInt(p -> p.weight).sum();
        int totalIvWeight = rotationConfig.ivTiers.stream().mapToInt(iv -> iv.weight).sum();

        for (int i = 0; i < rotationConfig.pokemonsPerRotation; i++) {
            // Step 1: Select category/pool dynamically via weights
            PoolDef chosenPool = null;
            // Cumulative walk: with the default weights (total 181), a choice from 0 to 79 picks
            // Common, 80-129 Uncommon, 130-159 Rare, 160-169 Ultra-Rare, 170-172 Legendary,
            // 173-174 Mythical, 175-177 Ultra Beast and 178-180 Paradox.
            int choicePool = random.nextInt(totalPoolWeight);
            int cumulativePool = 0;
            for (PoolDef pool : rotationConfig.pools) {
                cumulativePool += pool.weight;
                if (choicePool < cumulativePool) {
                    chosenPool = pool;
                    break;
                }
            }
            // Skipping uses up one of the pokemonsPerRotation attempts; it is not retried.
            if (chosenPool == null || chosenPool.pokemons.isEmpty()) continue;

            // Step 2: Select actual pokémon inside pool
            String pName = chosenPool.pokemons.get(random.nextInt(chosenPool.pokemons.size()));

            // Step 3: Determine Shiny rolling
            boolean isShiny = (random.nextDouble() * 100.0) <= rotationConfig.shinyChancePercent;

            // Step 4: Roll IV tiers
            IvTier chosenIv = null;
            // With the default tiers (total 110), 0-49 gives 1 perfect IV, 50-79 gives 2, 80-94
            // gives 3, 95-104 gives 4, 105-108 gives 5 and 109 gives 6.
            int choiceIv = random.nextInt(totalIvWeight);
            int cumulativeIv = 0;
            for (IvTier tier : rotationConfig.ivTiers) {
                cumulativeIv += tier.weight;
                if (choiceIv < cumulativeIv) {
                    chosenIv = tier;
                    break;
                }
            }

            // Step 5: Compute Final Price & Command String
            double price = chosenPool.basePrice;
            // Falls back to 1 perfect IV and no IV multiplier when no tier was chosen. For
            // example, a shiny Rare roll (3000.0) on the 3-IV tier costs 3000 × 1.5 × 3.0 = 13500.
            int minIvs = 1;
            if (chosenIv != null) {
                price *= chosenIv.priceMultiplier;
                minIvs = chosenIv.perfectIvs;
            }
            if (isShiny) {
                price *= rotationConfig.shinyPriceMultiplier;
            }

            // The %player% token stays literal in the stored command, giving for example
            // "pokegiveother %player% eevee shiny=yes min_perfect_ivs=2".
            StringBuilder cmd = new StringBuilder("pokegiveother %player% ").append(pName);
            if (isShiny) cmd.append(" shiny=yes");
            // A tier with 0 perfect IVs adds no IV argument at all.
            if (minIvs > 0) cmd.append(" min_perfect_ivs=").append(minIvs);

            // Assemble the dynamic ShopProduct
            ShopManager.ShopProduct p = new ShopManager.ShopProduct();
            // Uses the first 8 hex characters of a random UUID, so ids are very likely distinct
            // but not guaranteed to be.
            p.id = "rot_" + UUID.randomUUID().toString().substring(0, 8);
            // Capitalises only the first letter ("eevee" becomes "Eevee"); a species entry must be
            // non-empty, since substring(0, 1) throws on an empty string.
            p.name = (isShiny ? Translations.translate("shop.rotation.tag.shiny") : "") + pName.substring(0, 1).toUpperCase(Locale.ROOT) + pName.substring(1);
            p.type = "rotation";
            // Shows the upper-cased pool name and the IV count actually used, including the
            // fallback of 1.
            p.description = Translations.translateFormat("shop.rotation.desc.rarity", chosenPool.name.toUpperCase(Locale.ROOT), minIvs);
            p.price = price;
            p.currency = rotationConfig.currency;
            p.currencyName = rotationConfig.currencyName;
            p.maxPurchases = 1; // Rotation pokemon items are limited to a single purchase
            p.featured = false;
            p.commands.add(cmd.toString());

            // The species name serves as the image reference
            p.imageUrls.add(pName);

            rotationState.activeRotation.add(p);
        }

        // Set the time for the next expiration based on configured interval hours
        rotationState.nextRotationTimeMs = System.currentTimeMillis() + (rotationConfig.intervalHours * 3600000L);
        // Saved after the expiry is set so the file holds the new deadline; a failed write is only
        // printed and the in-memory rotation stays in use.
        saveRotationState();
    }

    /**
     * Overwrites the live file in full; exceptions are printed, not rethrown, so callers cannot
     * tell whether the save succeeded.
     */
    private static void saveRotationState() {
        try (FileWriter writer = new FileWriter(liveFile)) {
            gson.toJson(rotationState, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the settings file is missing; it assigns rotationConfig directly, then writes
     * it as the starting settings file.
     */
    private static void writeDefaultConfig() {
        rotationConfig = new RotationConfig();

        // Standard IV Tiers
        IvTier tier1 = new IvTier(); tier1.perfectIvs = 1; tier1.weight = 50; tier1.priceMultiplier = 1.0;
        IvTier tier2 = new IvTier(); tier2.perfectIvs = 2; tier2.weight = 30; tier2.priceMultiplier = 1.2;
        IvTier tier3 = new IvTier(); tier3.perfectIvs = 3; tier3.weight = 15; tier3.priceMultiplier = 1.5;
        IvTier tier4 = new IvTier(); tier4.perfectIvs = 4; tier4.weight = 10; tier4.priceMultiplier = 2.0;
        IvTier tier5 = new IvTier(); tier5.perfectIvs = 5; tier5.weight = 4; tier5.priceMultiplier = 3.5;
        IvTier tier6 = new IvTier(); tier6.perfectIvs = 6; tier6.weight = 1; tier6.priceMultiplier = 6.0;
        // List order fixes which slice of the weight range maps to each tier but does not change
        // each tier's probability of weight divided by 110.
        rotationConfig.ivTiers.addAll(List.of(tier1, tier2, tier3, tier4, tier5, tier6));

        // Common
        PoolDef common = new PoolDef();
        common.name = "Common";
        common.weight = 80;
        common.basePrice = 500.0;
        common.pokemons.addAll(List.of(
                "absol", "aipom", "audino", "barboach", "bidoof", "bronzor", "buizel", "chingling", "combee", "gastly",
                "geodude", "goldeen", "heracross", "hoothoot", "krabby", "ledyba", "makuhita", "oddish", "pidgey",
                "pineco", "psyduck", "rattata", "slowpoke", "spearow", "spinarak", "wailmer", "wingull", "woobat", "wurmple"
        ));

        // Uncommon
        PoolDef uncommon = new PoolDef();
        uncommon.name = "Uncommon";
        uncommon.weight = 50;
        uncommon.basePrice = 1200.0;
        uncommon.pokemons.addAll(List.of(
                "abra", "bellsprout", "caterpie", "chatot", "cherubi", "chinchou", "cubone", "delibird", "doduo", "durant",
                "ekans", "emolga", "finneon", "grimer", "hoppip", "kangaskhan", "kecleon", "lunatone", "luvdisc", "mawile",
                "meditite", "meowth", "minun", "misdreavus", "numel", "paras", "petilil", "pinsir", "plusle", "ponyta",
                "remoraid", "sableye", "sandshrew", "seel", "skarmory", "skorupi", "solrock", "spinda", "spoink", "starly",
                "sunkern", "tauros", "unown", "venonat", "weedle", "whismur", "wooper", "yungoos"
        ));

        // Rare
        PoolDef rare = new PoolDef();
        rare.name = "Rare";
        rare.weight = 30;
        rare.basePrice = 3000.0;
        rare.pokemons.addAll(List.of(
                "alomomola", "anorith", "arrokuda", "azurill", "baltoy", "binacle", "blitzle", "bombirdier", "bonsly",
                "bouffalant", "bramblin", "bruxish", "buneary", "bunnelby", "cacnea", "capsakid", "carbink", "carnivine",
                "carvanha", "castform", "chewtle", "clamperl", "clauncher", "cleffa", "clobbopus", "comfey", "corphish",
                "cottonee", "crabrawler", "cramorant", "cranidos", "croagunk", "cufant", "cutiefly", "dedenne", "deerling",
                "dewpider", "diglett", "drampa", "drifloon", "drowzee", "druddigon", "ducklett", "dwebble", "electrike",
                "elgyem", "falinks", "ferroseed", "fidough", "flamigo", "fletchling", "flittle", "fomantis", "foongus",
                "furfrou", "glameow", "golett", "gossifleur", "gothita", "greavard", "grubbin", "gulpin", "hawlucha",
                "heatmor", "helioptile", "houndour", "igglybuff", "illumise", "inkay", "joltik", "kabuto", "karrablast",
                "klawf", "klefki", "koffing", "komala", "kricketot", "lileep", "lillipup", "lotad", "mantyke", "maractus",
                "mareanie", "milcery", "miltank", "minccino", "morelull", "mudbray", "munna", "nacli", "natu", "nickit",
                "nincada", "nymble", "omanyte", "oranguru", "orthworm", "pachirisu", "pancham", "panpour", "pansage",
                "pansear", "passimian", "patrat", "pawmi", "phanpy", "phantump", "pichu", "pidove", "pikipek", "pincurchin",
                "poochyena", "purrloin", "pyukumuku", "relicanth", "rellor", "rookidee", "rotom", "salandit", "sandygast",
                "sawk", "scatterbug", "scraggy", "scyther", "seedot", "sentret", "seviper", "sewaddle", "shellos", "shelmet",
                "shieldon", "shroodle", "shroomish", "shuppet", "sigilyph", "skitty", "skrelp", "skwovet", "slugma",
                "smeargle", "smoochum", "snom", "snorunt", "snover", "snubbull", "solosis", "spiritomb", "spritzee",
                "stonjourner", "stufful", "stunfisk", "stunky", "surskit", "swablu", "swirlix", "tadbulb", "taillow",
                "tarountula", "throh", "tirtouga", "togedemaru", "torkoal", "tropius", "trubbish", "turtonator", "tyrogue",
                "varoom", "veluza", "venipede", "volbeat", "voltorb", "wattrel", "wiglett", "wooloo", "wynaut", "yamask",
                "yamper", "zangoose"
        ));

        // Ultra-Rare
        PoolDef ultraRare = new PoolDef();
        ultraRare.name = "Ultra-Rare";
        ultraRare.weight = 10;
        ultraRare.basePrice = 6500.0;
        ultraRare.pokemons.addAll(List.of(
                "ditto", "aerodactyl", "amaura", "applin", "archen", "arctovish", "arctozolt", "aron", "axew", "bagon",
                "beldum", "bergmite", "blipbug", "bounsweet", "budew", "bulbasaur", "cetoddle", "charcadet", "charmander",
                "chespin", "chikorita", "chimchar", "corsola", "cryogonal", "cubchoo", "cyclizar", "cyndaquil", "deino",
                "dhelmise", "dondozo", "dracovish", "dracozolt", "dratini", "dreepy", "drilbur", "duraludon", "duskull",
                "eevee", "elekid", "exeggcute", "farfetchd", "feebas", "fennekin", "flabebe", "frigibax", "froakie",
                "fuecoco", "gible", "gimmighoul", "girafarig", "gligar", "glimmet", "goomy", "grookey", "growlithe",
                "happiny", "hatenna", "hippopotas", "horsea", "impidimp", "jangmoo", "klink", "lapras", "larvesta",
                "larvitar", "lickitung", "litten", "litwick", "machop", "magby", "magikarp", "magnemite", "mankey",
                "mareep", "maschiff", "mienfoo", "mimejr", "mudkip", "munchlax", "murkrow", "nidoranf", "nidoranm",
                "noibat", "nosepass", "onix", "oshawott", "pawniard", "piplup", "poliwag", "poltchageist", "popplio",
                "porygon", "quaxly", "qwilfish", "ralts", "rhyhorn", "riolu", "roggenrola", "rolycoly", "rowlet",
                "rufflet", "sandile", "scorbunny", "shellder", "shinx", "shuckle", "silicobra", "sinistea", "sizzlipede",
                "skiddo", "slakoth", "smoliv", "sneasel", "snivy", "sobble", "spheal", "sprigatito", "squirtle",
                "stantler", "staryu", "swinub", "tangela", "teddiursa", "tentacool", "tepig", "timburr", "tinkatink",
                "toedscool", "togepi", "torchic", "totodile", "trapinch", "treecko", "turtwig", "tympole", "tynamo",
                "tyrunt", "vanillite", "vullaby", "vulpix", "wimpod", "yanma", "zigzagoon", "zorua", "zubat"
        ));

        // Legendary
        PoolDef legendary = new PoolDef();
        legendary.name = "Legendary";
        legendary.weight = 3;
        legendary.basePrice = 15000.0;
        legendary.pokemons.addAll(List.of(
                "articuno", "azelf", "calyrex", "chienpao", "chiyu", "cobalion", "cosmog", "cresselia", "dialga",
                "enamorus", "entei", "eternatus", "fezandipiti", "giratina", "glastrier", "groudon", "heatran", "hooh",
                "koraidon", "kubfu", "kyogre", "kyurem", "landorus", "latias", "latios", "lugia", "mesprit", "mewtwo",
                "miraidon", "moltres", "munkidori", "necrozma", "ogerpon", "okidogi", "palkia", "raikou", "rayquaza",
                "regice", "regidrago", "regieleki", "regigigas", "regirock", "registeel", "reshiram", "spectrier", "suicune",
                "tapubulu", "tapufini", "tapukoko", "tapulele", "terapagos", "terrakion", "thundurus", "tinglu", "tornadus",
                "typenull", "uxie", "virizion", "wochien", "xerneas", "yveltal", "zacian", "zamazenta", "zapdos",
                "zekrom", "zygarde"
        ));

        // Mythical
        PoolDef mythical = new PoolDef();
        mythical.name = "Mythical";
        mythical.weight = 2;
        mythical.basePrice = 20000.0;
        mythical.pokemons.addAll(List.of(
                "arceus", "celebi", "darkrai", "deoxys", "diancie", "genesect", "hoopa", "jirachi", "keldeo", "magearna",
                "manaphy", "marshadow", "meloetta", "meltan", "mew", "pecharunt", "phione", "shaymin", "victini",
                "volcanion", "zarude", "zeraora"
        ));

        // Ultra Beast
        PoolDef ultraBeast = new PoolDef();
        ultraBeast.name = "Ultra Beast";
        ultraBeast.weight = 3;
        ultraBeast.basePrice = 12000.0;
        ultraBeast.pokemons.addAll(List.of(
                "blacephalon", "buzzwole", "celesteela", "guzzlord", "kartana", "naganadel", "nihilego", "pheromosa", "poipole", "stakataka", "xurkitree"
        ));

        // Paradox
        PoolDef paradox = new PoolDef();
        paradox.name = "Paradox";
        paradox.weight = 3;
        paradox.basePrice = 12000.0;
        paradox.pokemons.addAll(List.of(
                "brutebonnet", "fluttermane", "gougingfire", "greattusk", "ironboulder", "ironbundle", "ironcrown",
                "ironhands", "ironjugulis", "ironleaves", "ironmoth", "ironthorns", "irontreads", "ironvaliant",
                "ragingbolt", "roaringmoon", "sandyshocks", "screamtail", "slitherwing", "walkingwake"
        ));

        // This order defines the cumulative ranges walked in spinRotation; the weights sum to 181.
        rotationConfig.pools.addAll(List.of(common, uncommon, rare, ultraRare, legendary, mythical, ultraBeast, paradox));

        // If this write fails, the error is only printed, and the read that follows in
        // loadRotation fails and returns early.
        try (FileWriter writer = new FileWriter(configFile)) {
            gson.toJson(rotationConfig, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
