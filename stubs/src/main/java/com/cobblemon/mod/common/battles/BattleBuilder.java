/* Stand-in for Cobblemon's BattleBuilder: pvp1v1 builds each player's team from the party the
   accessor gives (the chosen lead first), checks that neither player is already in a battle and that
   each has enough usable Pokémon for the format, and starts the battle through BattleRegistry.
   cloneParties (or a format with adjustLevel) battles with copies; healFirst heals the team first,
   otherwise fainted Pokémon stay out of it. */
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {
    }

    public BattleStartResult pvp1v1(class_3222 player1, class_3222 player2, UUID leadingPokemonPlayer1,
            UUID leadingPokemonPlayer2, BattleFormat battleFormat, boolean cloneParties, boolean healFirst,
            Function1<? super class_3222, ? extends PartyStore> partyAccessor) {
        PartyStore party1 = partyAccessor.invoke(player1);
        PartyStore party2 = partyAccessor.invoke(player2);

        ErroredBattleStart errors = new ErroredBattleStart();
        int required = battleFormat.getBattleType().getSlotsPerActor();
        checkPlayer(errors, player1, usable(party1, healFirst), required);
        checkPlayer(errors, player2, usable(party2, healFirst), required);
        if (!errors.isEmpty()) {
            return errors;
        }

        boolean copy = cloneParties || battleFormat.getAdjustLevel() > 0;
        BattleActor actor1 = new PlayerBattleActor(player1, toBattleTeam(party1, copy, healFirst, leadingPokemonPlayer1, battleFormat));
        BattleActor actor2 = new PlayerBattleActor(player2, toBattleTeam(party2, copy, healFirst, leadingPokemonPlayer2, battleFormat));
        return BattleRegistry.startBattle(battleFormat, new BattleSide(actor1), new BattleSide(actor2));
    }

    /** The Pokémon that can battle: all of them when they are healed first, else those not fainted. */
    private static int usable(PartyStore party, boolean healFirst) {
        int count = 0;
        for (Pokemon pokemon : party) {
            if (healFirst || !pokemon.isFainted()) {
                count++;
            }
        }
        return count;
    }

    private static void checkPlayer(ErroredBattleStart errors, class_3222 player, int usable, int required) {
        String name = player.method_5477().getString();
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            errors.getErrors().add(new AlreadyInBattleError(player.method_5667(), name));
        }
        if (usable < required) {
            errors.getErrors().add(new InsufficientPokemonError(player.method_5667(), name, required, usable));
        }
    }

    private static List<BattlePokemon> toBattleTeam(PartyStore party, boolean copy, boolean healFirst, UUID lead, BattleFormat format) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : party) {
            Pokemon effected = copy ? pokemon.copy() : pokemon;
            if (format.getAdjustLevel() > 0) {
                effected.setLevel(format.getAdjustLevel());
            }
            if (healFirst) {
                effected.heal();
            } else if (effected.isFainted()) {
                continue;
            }
            BattlePokemon battlePokemon = new BattlePokemon(effected);
            if (lead != null && lead.equals(pokemon.getUuid())) {
                team.add(0, battlePokemon);
            } else {
                team.add(battlePokemon);
            }
        }
        return team;
    }
}
