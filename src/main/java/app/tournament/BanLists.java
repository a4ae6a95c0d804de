package app.tournament;

import java.util.Locale;
import java.util.Set;

/**
 * Static-only holder of fixed ban sets and format defaults; the sets are immutable Set.of, so
 * duplicates there would fail at class load.
 */
public final class BanLists {
    // Bans match normalized ids; an item's registry id is matched by its path without underscores.
    public static final int defaultTeamSize = 4;
    public static final int defaultLevel = 50;
    public static final int minimumLevel = 1;
    public static final boolean useBanChecks = true;
    public static final boolean useItemBanChecks = true;

    public static final Set<String> bannedPokemon = Set.of(
        "mewtwo","articuno","zapdos","moltres",
        "lugia","hooh","raikou","entei","suicune",
        "kyogre","groudon","rayquaza","deoxys",
        "regirock","regice","registeel",
        "latias","latios",
        "dialga","palkia","giratina","arceus",
        "uxie","mesprit","azelf","heatran",
        "regigigas",
        "cresselia",
        "reshiram","zekrom","kyurem",
        "cobalion","terrakion","virizion","tornadus","thundurus","landorus",
        "xerneas","yveltal","zygarde",
        "cosmog","cosmoem","solgaleo","lunala","necrozma",
        "tapukoko","tapulele","tapubulu","tapufini",
        "zacian","zamazenta","eternatus","calyrex",
        "kubfu","urshifu",
        "regieleki","regidrago",
        "glastrier","spectrier",
        "enamorus",
        "koraidon","miraidon","terapagos",
        "wochien","chienpao","tinglu","chiyu",
        "wyrdeer","ursaluna","sneasler"
    );

    // Item ban list (normalized item ids: no namespace, no underscores)
    public static final Set<String> bannedItems = Set.of(
        "kingsrock",
        "razorfang"
    );

    private BanLists() {
    }

    public static boolean isBannedPokemon(String pokemonId) {
        // Null or blank ids are treated as not banned rather than rejected.
        if (pokemonId == null || pokemonId.isBlank()) return false;
        // Matching trims and lower-cases with Locale.ROOT, so " Mewtwo " is banned but "ho-oh" or
        // "Mr. Mime" style spellings only match if already stripped to the stored form, e.g.
        // "hooh".
        return bannedPokemon.contains(pokemonId.trim().toLowerCase(Locale.ROOT));
    }

    public static boolean isBannedItem(String itemId) {
        if (itemId == null || itemId.isBlank()) return false;
        // Same normalization as Pokémon ids, and a registry id is matched by its path without
        // underscores: "KingsRock" and "cobblemon:kings_rock" match "kingsrock", "kings-rock" does
        // not.
        String key = itemId.trim().toLowerCase(Locale.ROOT);
        return bannedItems.contains(key.substring(key.indexOf(':') + 1).replace("_", ""));
    }
}
