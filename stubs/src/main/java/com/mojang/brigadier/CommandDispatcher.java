// Stand-in for Brigadier 1.3: the command dispatcher (literal-only tree walk).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal and adds it under the root; a literal of the same name is merged into. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Splits the input on single spaces and walks literal children from the root. A child whose
     * requirement fails for the source counts as absent. Runs the command of the last node and
     * returns its result; an unknown word or a last node without a command is an error.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int pos = 0;
        while (true) {
            int end = input.indexOf(' ', pos);
            if (end < 0) {
                end = input.length();
            }
            CommandNode<S> child = node.getChild(input.substring(pos, end));
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(UNKNOWN, input, pos);
            }
            node = child;
            if (end == input.length()) {
                break;
            }
            pos = end + 1;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        return command.run(new CommandContext<>(source, input));
    }
}
