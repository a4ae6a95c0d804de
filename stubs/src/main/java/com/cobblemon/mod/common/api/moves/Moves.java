/* Stand-in for Cobblemon's Moves registry: a compact move table (Showdown id | English name | type |
   base PP) holding the moves of the stand-in species table and a few more, not the whole game. */
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalTypes;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    private static final String[] TABLE = {
            "tackle|Tackle|normal|35", "growl|Growl|normal|40", "vinewhip|Vine Whip|grass|25",
            "leechseed|Leech Seed|grass|10", "razorleaf|Razor Leaf|grass|25", "poisonpowder|Poison Powder|poison|35",
            "sleeppowder|Sleep Powder|grass|15", "seedbomb|Seed Bomb|grass|15", "scratch|Scratch|normal|35",
            "ember|Ember|fire|25", "smokescreen|Smokescreen|normal|20", "dragonbreath|Dragon Breath|dragon|20",
            "firefang|Fire Fang|fire|15", "slash|Slash|normal|20", "flamethrower|Flamethrower|fire|15",
            "airslash|Air Slash|flying|15", "flareblitz|Flare Blitz|fire|15", "tailwhip|Tail Whip|normal|30",
            "watergun|Water Gun|water|25", "withdraw|Withdraw|water|40", "rapidspin|Rapid Spin|normal|40",
            "bite|Bite|dark|25", "waterpulse|Water Pulse|water|20", "aquatail|Aqua Tail|water|10",
            "thundershock|Thunder Shock|electric|30", "quickattack|Quick Attack|normal|30",
            "thunderwave|Thunder Wave|electric|20", "electroball|Electro Ball|electric|10", "spark|Spark|electric|20",
            "thunderbolt|Thunderbolt|electric|15", "thunder|Thunder|electric|10",
            "thunderpunch|Thunder Punch|electric|15", "lick|Lick|ghost|30", "hypnosis|Hypnosis|psychic|20",
            "shadowpunch|Shadow Punch|ghost|20", "curse|Curse|ghost|10", "shadowball|Shadow Ball|ghost|15",
            "sludgebomb|Sludge Bomb|poison|10", "darkpulse|Dark Pulse|dark|15", "splash|Splash|normal|40",
            "flail|Flail|normal|15", "thrash|Thrash|normal|10", "icefang|Ice Fang|ice|15",
            "waterfall|Waterfall|water|15", "hydropump|Hydro Pump|water|5", "dragondance|Dragon Dance|dragon|20",
            "defensecurl|Defense Curl|normal|40", "yawn|Yawn|normal|10", "rest|Rest|psychic|5",
            "snore|Snore|normal|15", "bodyslam|Body Slam|normal|15", "crunch|Crunch|dark|15",
            "confusion|Confusion|psychic|25", "disable|Disable|normal|20", "swift|Swift|normal|20",
            "psychocut|Psycho Cut|psychic|20", "recover|Recover|normal|5", "psychic|Psychic|psychic|10",
            "aurasphere|Aura Sphere|fighting|20", "pound|Pound|normal|35", "transform|Transform|normal|10",
            "metalclaw|Metal Claw|steel|35", "forcepalm|Force Palm|fighting|10",
            "swordsdance|Swords Dance|normal|20", "closecombat|Close Combat|fighting|5",
            "sandattack|Sand Attack|ground|15", "dragonclaw|Dragon Claw|dragon|15",
            "earthquake|Earthquake|ground|10", "acid|Acid|poison|30", "powergem|Power Gem|rock|20",
            "bulkup|Bulk Up|fighting|20", "headlongrush|Headlong Rush|ground|5", "astonish|Astonish|ghost|15",
            "confuseray|Confuse Ray|ghost|10", "moonblast|Moonblast|fairy|15", "protect|Protect|normal|10",
            "struggle|Struggle|normal|1" };

    private static final Map<String, MoveTemplate> MOVES = new LinkedHashMap<>();

    static {
        for (String line : TABLE) {
            String[] f = line.split("\\|");
            MOVES.put(f[0], new MoveTemplate(f[0], f[1], ElementalTypes.get(f[2]), Integer.parseInt(f[3])));
        }
    }

    private Moves() {
    }

    /** The move with that Showdown id (any case, spaces, dashes or underscores ignored); null if unknown. */
    public static MoveTemplate getByName(String name) {
        if (name == null) {
            return null;
        }
        String id = name.toLowerCase(Locale.ROOT);
        if (id.startsWith("cobblemon:")) {
            id = id.substring("cobblemon:".length());
        }
        return MOVES.get(id.replaceAll("[^a-z0-9]", ""));
    }
}
