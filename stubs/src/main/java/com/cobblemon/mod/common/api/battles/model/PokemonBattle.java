/* Stand-in for Cobblemon's PokemonBattle. The battle engine (Showdown) is not rebuilt: moves do no
   damage and nobody faints on their own. What is kept is the turn loop the mod relies on: on start
   each actor sends out its first Pokémon (one per slot of the format) and gets a request; once every
   actor has answered, switches take effect, the turn counter advances and new requests go out. The
   battle ends when an actor forfeits or when the host declares the winning side (win), which emits
   BATTLE_VICTORY as Cobblemon does, then ends and closes the battle. */
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private int turn = 1;
    private boolean started;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        side1.setBattle(this);
        side2.setBattle(this);
        for (BattleActor actor : side1.getActors()) {
            actor.join(this, side1, "p1");
        }
        for (BattleActor actor : side2.getActors()) {
            actor.join(this, side2, "p2");
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public BattleSide[] getSides() {
        return new BattleSide[] { side1, side2 };
    }

    public Iterable<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    public int getTurn() {
        return turn;
    }

    public boolean getStarted() {
        return started;
    }

    public boolean getEnded() {
        return ended;
    }

    /** Sends out each actor's first Pokémon, one per slot, and sends the first requests. */
    public void start() {
        int slots = format.getBattleType().getSlotsPerActor();
        for (BattleActor actor : getActors()) {
            actor.getActivePokemon().clear();
            for (int slot = 0; slot < slots; slot++) {
                BattlePokemon pokemon = slot < actor.getPokemonList().size() ? actor.getPokemonList().get(slot) : null;
                actor.getActivePokemon().add(new ActiveBattlePokemon(actor, slot, pokemon));
            }
        }
        started = true;
        sendRequests();
    }

    private void sendRequests() {
        for (BattleActor actor : getActors()) {
            actor.sendRequest(buildRequest(actor));
        }
    }

    /**
     * A slot whose Pokémon has no health left must be switched when a healthy Pokémon waits on the
     * bench; such a request offers no moves. Otherwise each slot is offered its Pokémon's moves with PP
     * left, or Struggle when none has.
     */
    private ShowdownActionRequest buildRequest(BattleActor actor) {
        List<Boolean> forceSwitch = new ArrayList<>();
        boolean benchReady = actor.getPokemonList().stream().anyMatch(BattlePokemon::canBeSentOut);
        boolean anyForced = false;
        for (ActiveBattlePokemon active : actor.getActivePokemon()) {
            boolean forced = benchReady && (active.getBattlePokemon() == null || active.getBattlePokemon().getHealth() <= 0);
            forceSwitch.add(forced);
            anyForced |= forced;
        }
        if (anyForced) {
            return new ShowdownActionRequest(null, forceSwitch, false);
        }
        List<ShowdownMoveset> movesets = new ArrayList<>();
        for (ActiveBattlePokemon active : actor.getActivePokemon()) {
            List<InBattleMove> moves = new ArrayList<>();
            if (active.getBattlePokemon() != null) {
                for (Move move : active.getBattlePokemon().getEffectedPokemon().getMoveSet().getMoves()) {
                    if (move.getCurrentPp() > 0) {
                        moves.add(new InBattleMove(move.getName(), move.getCurrentPp(), false));
                    }
                }
                if (moves.isEmpty()) {
                    moves.add(new InBattleMove("struggle", 1, false));
                }
            }
            movesets.add(new ShowdownMoveset(moves));
        }
        return new ShowdownActionRequest(movesets, forceSwitch, false);
    }

    /** Once no actor must choose any more: switches take effect, the turn advances, new requests go out. */
    public void checkForInputDispatch() {
        if (ended) {
            return;
        }
        for (BattleActor actor : getActors()) {
            if (actor.getMustChoose()) {
                return;
            }
        }
        for (BattleActor actor : getActors()) {
            List<ShowdownActionResponse> responses = actor.getResponses();
            for (int i = 0; i < responses.size() && i < actor.getActivePokemon().size(); i++) {
                if (responses.get(i) instanceof SwitchActionResponse switchResponse) {
                    for (BattlePokemon pokemon : actor.getPokemonList()) {
                        if (pokemon.getUuid().equals(switchResponse.getPokemonUUID())) {
                            actor.getActivePokemon().get(i).setBattlePokemon(pokemon);
                        }
                    }
                }
            }
        }
        turn++;
        sendRequests();
    }

    /** The actor gives up: the other side wins. */
    public void forfeit(BattleActor actor) {
        win(actor.getSide().getOppositeSide());
    }

    /**
     * The side wins: BATTLE_VICTORY is emitted with that side's actors as winners, then the battle
     * is ended and closed. Nothing happens once the battle has ended.
     */
    public void win(BattleSide winningSide) {
        if (ended) {
            return;
        }
        List<BattleActor> winners = List.of(winningSide.getActors());
        try {
            CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, winners));
        } finally {
            end();
            BattleRegistry.closeBattle(this);
        }
    }

    /** Marks the battle ended; no actor has anything left to choose. */
    public void end() {
        ended = true;
        for (BattleActor actor : getActors()) {
            actor.sendRequest(null);
        }
    }

    /** Ends the battle without a winner and closes it (the stopbattle command). */
    public void stop() {
        end();
        BattleRegistry.closeBattle(this);
    }
}
