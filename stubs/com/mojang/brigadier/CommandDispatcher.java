// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): keeps the registered command tree and runs a
// command line through it. The line is read word by word (words are split by single spaces): a word that names a
// literal child goes there, otherwise the argument children try to read it; nodes whose requirement the source
// fails are skipped. The line must end on a node with a command. Failures throw CommandSyntaxException with
// Brigadier's message and position: an unknown or incomplete command, an incorrect argument, or the argument
// type's own error (wrong type, out of bounds).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    private static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    /** The root of the command tree: its children are the registered commands. */
    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Walk walk = new Walk(input, source);
        Found<S> found = walk.from(root, 0, Map.of());
        if (found == null) throw new CommandSyntaxException(walk.error, input, walk.errorAt);
        return found.command().run(new CommandContext<>(source, found.arguments()));
    }

    private record Found<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** One parse of a line; keeps the failure that got furthest, which is the one reported. */
    private final class Walk {
        private final String input;
        private final S source;
        private String error;
        private int errorAt = -1;

        Walk(String input, S source) {
            this.input = input;
            this.source = source;
        }

        private void fail(int at, String message) {
            if (at > errorAt) {
                errorAt = at;
                error = message;
            }
        }

        /** Reads the rest of the line from cursor on, below node; null when no way through works. */
        Found<S> from(CommandNode<S> node, int cursor, Map<String, Object> arguments) {
            if (cursor == input.length()) {
                if (node.getCommand() != null) return new Found<>(node.getCommand(), arguments);
                fail(cursor, UNKNOWN_COMMAND);
                return null;
            }
            int start = cursor;
            if (node != root) {
                if (input.charAt(cursor) != ' ') {
                    fail(cursor, EXPECTED_SEPARATOR);
                    return null;
                }
                start++;
            }
            int end = input.indexOf(' ', start);
            if (end < 0) end = input.length();
            String word = input.substring(start, end);

            List<CommandNode<S>> relevant = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(word)) {
                    relevant = List.of(child);
                    break;
                }
                if (child.getType() != null) relevant.add(child);
            }
            boolean tried = false;
            for (CommandNode<S> child : relevant) {
                if (!child.canUse(source)) continue;
                tried = true;
                Map<String, Object> next = arguments;
                if (child.getType() != null) {
                    try {
                        Object value = child.getType().parse(word);
                        next = new LinkedHashMap<>(arguments);
                        next.put(child.getName(), value);
                    } catch (CommandSyntaxException e) {
                        fail(start, e.getRawMessage());
                        continue;
                    }
                }
                Found<S> found = from(child, end, next);
                if (found != null) return found;
            }
            if (!tried) fail(start, node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT);
            return null;
        }
    }
}
