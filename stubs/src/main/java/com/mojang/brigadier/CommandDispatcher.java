// Stand-in for brigadier's dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /**
     * Matches literal words only and throws IllegalArgumentException, where brigadier also parses
     * arguments and throws CommandSyntaxException.
     */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            node = node.children.get(word);
            if (node == null || !node.requirement.test(source))
                throw new IllegalArgumentException("unknown or not permitted: " + word);
        }
        if (node.command == null) throw new IllegalArgumentException("incomplete: " + input);
        return node.command.run(new CommandContext<>(source));
    }
}
