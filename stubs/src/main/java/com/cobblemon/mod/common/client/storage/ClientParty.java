/* Stand-in for Cobblemon's ClientParty: the party slots as the client knows them (null for an empty
   slot); iteration goes through every slot in order, empty ones included, as Cobblemon's does. */
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ClientParty implements Iterable<Pokemon> {
    private final Pokemon[] slots;

    public ClientParty(int slots) {
        this.slots = new Pokemon[slots];
    }

    public synchronized void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    @Override
    public synchronized Iterator<Pokemon> iterator() {
        return new ArrayList<>(Arrays.asList(slots)).iterator();
    }
}
