/* Stand-in for brigadier's RootCommandNode: the root of a dispatcher's tree. */
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true, null);
    }

    @Override public String getName() { return ""; }

    @Override public void parse(StringReader reader, Map<String, Object> arguments) {}
}
