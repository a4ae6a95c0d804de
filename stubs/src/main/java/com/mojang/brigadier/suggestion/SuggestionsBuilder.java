/* Stand-in for brigadier's SuggestionsBuilder: what the mod's suggestion providers fill. Nothing asks
   for suggestions, so the suggested texts are not kept. */
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    /**
     * Brigadier records the text; this drops it.
     */
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
