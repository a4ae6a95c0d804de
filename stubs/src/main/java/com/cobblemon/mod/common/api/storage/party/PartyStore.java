/* Stand-in for Cobblemon's PartyStore: six slots of Pokémon (empty slots are null), iterated in slot
   order skipping empty slots. swap(int,int) is public: the mod finds it by reflection. */
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PartyStore implements Iterable<Pokemon> {
    public static final int SIZE = 6;

    private final UUID uuid;
    private final Pokemon[] slots = new Pokemon[SIZE];

    public PartyStore(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** The Pokémon in a slot, or null for an empty slot or a slot outside 0..5. */
    public synchronized Pokemon get(int slot) {
        return slot >= 0 && slot < SIZE ? slots[slot] : null;
    }

    public synchronized Pokemon get(UUID pokemonUuid) {
        for (Pokemon pokemon : slots) {
            if (pokemon != null && pokemon.getUuid().equals(pokemonUuid)) {
                return pokemon;
            }
        }
        return null;
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full or already holds it. */
    public synchronized boolean add(Pokemon pokemon) {
        if (get(pokemon.getUuid()) != null) {
            return false;
        }
        for (int i = 0; i < SIZE; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    public synchronized void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    public synchronized boolean remove(Pokemon pokemon) {
        for (int i = 0; i < SIZE; i++) {
            if (slots[i] == pokemon) {
                slots[i] = null;
                return true;
            }
        }
        return false;
    }

    public synchronized void swap(int slot1, int slot2) {
        Pokemon first = slots[slot1];
        slots[slot1] = slots[slot2];
        slots[slot2] = first;
    }

    public synchronized int occupied() {
        int count = 0;
        for (Pokemon pokemon : slots) {
            if (pokemon != null) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<Pokemon> toList() {
        List<Pokemon> list = new ArrayList<>();
        for (Pokemon pokemon : slots) {
            if (pokemon != null) {
                list.add(pokemon);
            }
        }
        return list;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return toList().iterator();
    }
}
