/* Stand-in for Cobblemon's BattleActor: one participant of a battle, with its team, its active slots,
   the request it must answer and whether it must still choose. setActionResponses checks each answer
   against its slot (IllegalActionChoiceException when not allowed, as in Cobblemon); a forfeit ends the
   battle at once with the other side winning; otherwise the actor stops having to choose and the
   battle moves to the next turn once every actor has answered. */
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.exception.IllegalActionChoiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private final List<ShowdownActionResponse> responses = new ArrayList<>();
    private PokemonBattle battle;
    private BattleSide side;
    private String showdownId = "";
    private ShowdownActionRequest request;
    private boolean mustChoose;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = List.copyOf(pokemonList);
        for (BattlePokemon pokemon : this.pokemonList) {
            pokemon.setActor(this);
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        return activePokemon;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public BattleSide getSide() {
        return side;
    }

    /** "p1" or "p2". */
    public String getShowdownId() {
        return showdownId;
    }

    /** Nullable: no request before the battle starts or after it ends. */
    public ShowdownActionRequest getRequest() {
        return request;
    }

    public boolean getMustChoose() {
        return mustChoose;
    }

    public List<ShowdownActionResponse> getResponses() {
        return List.copyOf(responses);
    }

    /** Called by the battle when the actor joins it. */
    public void join(PokemonBattle battle, BattleSide side, String showdownId) {
        this.battle = battle;
        this.side = side;
        this.showdownId = showdownId;
    }

    /** Called by the battle: a new request to answer (null for none). */
    public void sendRequest(ShowdownActionRequest request) {
        this.request = request;
        this.responses.clear();
        this.mustChoose = request != null && !request.getWait();
    }

    public void setActionResponses(List<ShowdownActionResponse> responses) {
        ShowdownActionRequest request = this.request;
        if (request == null || battle == null || battle.getEnded()) {
            return;
        }
        for (int i = 0; i < responses.size(); i++) {
            if (i >= activePokemon.size()) {
                break;
            }
            ShowdownMoveset moveset = request.getActive() != null && request.getActive().size() > i ? request.getActive().get(i) : null;
            boolean forceSwitch = request.getForceSwitch() != null && request.getForceSwitch().size() > i
                    && Boolean.TRUE.equals(request.getForceSwitch().get(i));
            if (!responses.get(i).isValid(activePokemon.get(i), moveset, forceSwitch)) {
                throw new IllegalActionChoiceException(this, "Invalid action choice for slot " + (i + 1) + ": "
                        + responses.get(i).getClass().getSimpleName());
            }
        }
        for (ShowdownActionResponse response : responses) {
            if (response instanceof ForfeitActionResponse) {
                battle.forfeit(this);
                return;
            }
        }
        this.responses.clear();
        this.responses.addAll(responses);
        this.mustChoose = false;
        battle.checkForInputDispatch();
    }
}
