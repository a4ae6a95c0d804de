/* Stand-in for Cobblemon's Moves registry: a compact move table (Showdown id | English name | base PP)
   holding the moves of the stand-in species table and a few more, not the whole game. */
package com.cobblemon.mod.common.api.moves;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    /**
     * Only the moves in this table exist in this stub, so getByName gives null for any real move
     * missing from it, such as surf, which Cobblemon's move registry would return.
     */
    private static final String[] TABLE = {
            "tackle|Tackle|35", "growl|Growl|40", "vinewhip|Vine Whip|25",
            "leechseed|Leech Seed|10", "razorleaf|Razor Leaf|25", "poisonpowder|Poison Powder|35",
            "sleeppowder|Sleep Powder|15", "seedbomb|Seed Bomb|15", "scratch|Scratch|35",
            "ember|Ember|25", "smokescreen|Smokescreen|20", "dragonbreath|Dragon Breath|20",
            "firefang|Fire Fang|15", "slash|Slash|20", "flamethrower|Flamethrower|15",
            "airslash|Air Slash|15", "flareblitz|Flare Blitz|15", "tailwhip|Tail Whip|30",
            "watergun|Water Gun|25", "withdraw|Withdraw|40", "rapidspin|Rapid Spin|40",
            "bite|Bite|25", "waterpulse|Water Pulse|20", "aquatail|Aqua Tail|10",
            "thundershock|Thunder Shock|30", "quickattack|Quick Attack|30",
            "thunderwave|Thunder Wave|20", "electroball|Electro Ball|10", "spark|Spark|20",
            "thunderbolt|Thunderbolt|15", "thunder|Thunder|10",
            "thunderpunch|Thunder Punch|15", "lick|Lick|30", "hypnosis|Hypnosis|20",
            "shadowpunch|Shadow Punch|20", "curse|Curse|10", "shadowball|Shadow Ball|15",
            "sludgebomb|Sludge Bomb|10", "darkpulse|Dark Pulse|15", "splash|Splash|40",
            "flail|Flail|15", "thrash|Thrash|10", "icefang|Ice Fang|15",
            "waterfall|Waterfall|15", "hydropump|Hydro Pump|5", "dragondance|Dragon Dance|20",
            "defensecurl|Defense Curl|40", "yawn|Yawn|10", "rest|Rest|5",
            "snore|Snore|15", "bodyslam|Body Slam|15", "crunch|Crunch|15",
            "confusion|Confusion|25", "disable|Disable|20", "swift|Swift|20",
            "psychocut|Psycho Cut|20", "recover|Recover|5", "psychic|Psychic|10",
            "aurasphere|Aura Sphere|20", "pound|Pound|35", "transform|Transform|10",
            "metalclaw|Metal Claw|35", "forcepalm|Force Palm|10",
            "swordsdance|Swords Dance|20", "closecombat|Close Combat|5",
            "sandattack|Sand Attack|15", "dragonclaw|Dragon Claw|15",
            "earthquake|Earthquake|10", "acid|Acid|30", "powergem|Power Gem|20",
            "bulkup|Bulk Up|20", "headlongrush|Headlong Rush|5", "astonish|Astonish|15",
            "confuseray|Confuse Ray|10", "moonblast|Moonblast|15", "protect|Protect|10",
            "struggle|Struggle|1" };

    private static final Map<String, MoveTemplate> MOVES = new LinkedHashMap<>();

    static {
        for (String line : TABLE) {
            String[] fields = line.split("\\|");
            // Templates here keep only the id, English name and base PP, while Cobblemon's move
            // templates also carry type, power, accuracy and damage category.
            MOVES.put(fields[0], new MoveTemplate(fields[0], fields[1], Integer.parseInt(fields[2])));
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
