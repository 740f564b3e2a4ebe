// Replacement for brigadier's CommandDispatcher: holds the command tree, parses a typed line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Walks the words of the line down the tree (literals before arguments) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        int cursor = 0;
        // Unlike brigadier, which reads arguments from a string reader, each node here takes
        // exactly one space-separated word, so quoted or greedy arguments containing spaces do not
        // parse.
        for (String word : input.split(" ", -1)) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
            children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
            for (CommandNode<S> child : children) {
                if (!child.canUse(source)) continue;
                try {
                    if (child.parse(word, args)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                if (error != null) throw new CommandSyntaxException(error.getRawMessage(), input, cursor);
                throw (node == root ? UNKNOWN : INCORRECT).createWithContext(input, cursor);
            }
            node = next;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) throw UNKNOWN.createWithContext(input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }
}
