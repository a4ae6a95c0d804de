/* Stand-in for Cobblemon's PokemonSpecies registry: a compact species table for runs and tests, not
   the whole game. Each line: id | English name | types | base stats (hp,atk,def,spa,spd,spe) |
   abilities ("h:" marks the hidden one) | labels | level-up moves (level:move) | extra forms
   (name:aspect:types:label, separated by ';'). */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public final class PokemonSpecies {
    /**
     * Only the species in this table exist in this stub, so getByName gives null for real species
     * missing from it, such as eevee, which Cobblemon's registry would return.
     */
    private static final String[] TABLE = {
            "bulbasaur|Bulbasaur|grass/poison|45,49,49,65,65,45|overgrow,h:chlorophyll|gen1|"
                    + "1:tackle,1:growl,3:vinewhip,9:leechseed,12:razorleaf,15:poisonpowder,18:sleeppowder,21:seedbomb|",
            "charmander|Charmander|fire|39,52,43,60,50,65|blaze,h:solarpower|gen1|"
                    + "1:scratch,1:growl,4:ember,8:smokescreen,12:dragonbreath,17:firefang,20:slash,24:flamethrower|",
            "charizard|Charizard|fire/flying|78,84,78,109,85,100|blaze,h:solarpower|gen1|"
                    + "1:scratch,1:growl,1:ember,1:airslash,12:dragonbreath,19:firefang,24:slash,30:flamethrower,46:flareblitz|",
            "squirtle|Squirtle|water|44,48,65,50,64,43|torrent,h:raindish|gen1|"
                    + "1:tackle,1:tailwhip,3:watergun,6:withdraw,12:rapidspin,15:bite,18:waterpulse,24:aquatail|",
            "pikachu|Pikachu|electric|35,55,40,50,50,90|static,h:lightningrod|gen1|"
                    + "1:thundershock,1:growl,1:quickattack,4:thunderwave,12:electroball,20:spark,32:thunderbolt,44:thunder|",
            "raichu|Raichu|electric|60,90,55,90,80,110|static,h:lightningrod|gen1|"
                    + "1:thundershock,1:quickattack,1:thunderbolt,1:thunderpunch|Alola:alolan:electric/psychic:alola_form",
            "gengar|Gengar|ghost/poison|60,65,60,130,75,110|cursedbody|gen1|"
                    + "1:lick,1:hypnosis,1:shadowpunch,16:curse,30:shadowball,36:sludgebomb,42:darkpulse|",
            "magikarp|Magikarp|water|20,10,55,15,20,80|swiftswim,h:rattled|gen1|1:splash,15:tackle,25:flail|",
            "gyarados|Gyarados|water/flying|95,125,79,60,100,81|intimidate,h:moxie|gen1|"
                    + "1:tackle,1:bite,1:thrash,21:icefang,32:waterfall,40:hydropump,48:dragondance|",
            "snorlax|Snorlax|normal|160,110,65,65,110,30|immunity,thickfat,h:gluttony|gen1|"
                    + "1:tackle,1:defensecurl,12:yawn,16:bite,28:rest,28:snore,32:bodyslam,48:crunch|",
            "mewtwo|Mewtwo|psychic|106,110,90,154,90,130|pressure,h:unnerve|gen1,legendary,restricted|"
                    + "1:confusion,1:disable,8:swift,24:psychocut,32:recover,48:psychic,64:aurasphere|",
            "mew|Mew|psychic|100,100,100,100,100,100|synchronize|gen1,mythical|"
                    + "1:pound,1:transform,30:psychic,40:aurasphere|",
            "garchomp|Garchomp|dragon/ground|108,130,95,80,85,102|sandveil,h:roughskin|gen4|"
                    + "1:tackle,1:sandattack,24:dragonclaw,42:crunch,48:earthquake,52:swordsdance|",
            "lucario|Lucario|fighting/steel|70,110,70,115,70,90|steadfast,innerfocus,h:justified|gen4|"
                    + "1:quickattack,1:metalclaw,1:aurasphere,12:forcepalm,36:swordsdance,48:closecombat|",
            "nihilego|Nihilego|rock/poison|109,53,47,127,131,103|beastboost|gen7,ultra_beast|"
                    + "1:pound,1:acid,40:powergem,55:sludgebomb|",
            "greattusk|Great Tusk|ground/fighting|115,131,131,53,53,87|protosynthesis|gen9,paradox|"
                    + "1:rapidspin,1:defensecurl,21:bulkup,35:closecombat,56:headlongrush,63:earthquake|",
            "tinkaton|Tinkaton|fairy/steel|85,75,77,70,105,94|moldbreaker,owntempo,h:pickpocket|gen9|"
                    + "1:astonish,1:metalclaw,1:moonblast|",
            "fluttermane|Flutter Mane|ghost/fairy|55,55,55,135,135,135|protosynthesis|gen9,paradox|"
                    + "1:astonish,1:confuseray,35:shadowball,49:moonblast|" };

    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    static {
        Stats[] statOrder = { Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED };
        for (String line : TABLE) {
            String[] fields = line.split("\\|", -1);
            ElementalType[] types = types(fields[2]);

            Map<Stat, Integer> baseStats = new LinkedHashMap<>();
            String[] stats = fields[3].split(",");
            for (int i = 0; i < statOrder.length; i++) {
                baseStats.put(statOrder[i], Integer.parseInt(stats[i]));
            }

            List<AbilityTemplate> abilities = new ArrayList<>();
            AbilityTemplate hidden = null;
            for (String ability : fields[4].split(",")) {
                if (ability.startsWith("h:")) {
                    hidden = Abilities.register(ability.substring(2));
                } else {
                    abilities.add(Abilities.register(ability));
                }
            }

            Set<String> labels = new LinkedHashSet<>(List.of(fields[5].split(",")));

            List<Species.LevelUpMove> moves = new ArrayList<>();
            for (String entry : fields[6].split(",")) {
                String[] levelMove = entry.split(":");
                MoveTemplate move = Moves.getByName(levelMove[1]);
                if (move == null) {
                    throw new IllegalStateException("Unknown move in the species table: " + levelMove[1]);
                }
                moves.add(new Species.LevelUpMove(Integer.parseInt(levelMove[0]), move));
            }

            List<FormData> forms = new ArrayList<>();
            // The only form besides the default "Normal" one is Raichu's Alola form, while
            // Cobblemon defines other forms for real species.
            forms.add(new FormData("Normal", List.of(), Set.of(), null, null));
            if (!fields[7].isEmpty()) {
                for (String form : fields[7].split(";")) {
                    String[] formFields = form.split(":");
                    ElementalType[] formTypes = types(formFields[2]);
                    forms.add(new FormData(formFields[0], List.of(formFields[1]), Set.of(formFields[3]), formTypes[0], formTypes[1]));
                }
            }

            SPECIES.put(fields[0], new Species(fields[0], fields[1], types[0], types[1], baseStats,
                    abilities, hidden, labels, forms, moves));
        }
    }

    private PokemonSpecies() {
    }

    private static ElementalType[] types(String field) {
        String[] names = field.split("/");
        return new ElementalType[] { ElementalTypes.get(names[0]), names.length > 1 ? ElementalTypes.get(names[1]) : null };
    }

    /** The species with that name ("pikachu", "Great Tusk", "cobblemon:greattusk"); null if not in the table. */
    public static Species getByName(String name) {
        if (name == null) {
            return null;
        }
        String id = name.toLowerCase(Locale.ROOT);
        if (id.startsWith("cobblemon:")) {
            id = id.substring("cobblemon:".length());
        }
        return SPECIES.get(id.replaceAll("[^a-z0-9]", ""));
    }

    public static Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(SPECIES.values());
    }

    public static Species random() {
        List<Species> all = new ArrayList<>(SPECIES.values());
        return all.get(ThreadLocalRandom.current().nextInt(all.size()));
    }
}
