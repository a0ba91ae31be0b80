// Stand-in for Brigadier's CommandDispatcher: registers literal/argument trees, parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown command";
    private static final String INCOMPLETE_COMMAND = "Unknown or incomplete command, see below for error";

    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public CommandDispatcher() {
    }

    /**
     * A second root with the same literal replaces the first one and its whole subtree here,
     * whereas Brigadier merges the new children into the existing node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).getLiteral().equals(command.getLiteral())) {
                roots.set(i, command);
                return;
            }
        }
        roots.add(command);
    }

    /**
     * A leading slash is stripped here, whereas Brigadier's dispatcher expects input without it.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        ArgumentBuilder<S, ?> node = walk(tokenize(stripSlash(input)), source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException(INCOMPLETE_COMMAND);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * The suggestions come back at once as a plain list of texts, whereas Brigadier builds them
     * from parse results and returns a future of Suggestions.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        String line = stripSlash(input);
        int lastSpace = line.lastIndexOf(' ');
        String partial = line.substring(lastSpace + 1);
        List<String> before = lastSpace < 0 ? List.of() : tokenize(line.substring(0, lastSpace));
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<? extends ArgumentBuilder<S, ?>> children;
        try {
            ArgumentBuilder<S, ?> node = walk(before, source, arguments);
            children = node == null ? roots : node.getChildren();
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        String partialLower = partial.toLowerCase(Locale.ROOT);
        Set<String> result = new LinkedHashSet<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(partialLower)) {
                    result.add(literal.getLiteral());
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                SuggestionProvider<S> provider = providerOf(argument);
                if (provider != null) {
                    try {
                        CommandContext<S> context = new CommandContext<>(source, arguments);
                        result.addAll(provider.getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
                    } catch (CommandSyntaxException e) {
                        // a failing provider contributes nothing
                    }
                } else {
                    for (String text : argument.getType().suggestions()) {
                        if (text.toLowerCase(Locale.ROOT).startsWith(partialLower)) {
                            result.add(text);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(result);
    }

    // Walks the tokens from the root, filling in parsed arguments; returns the node reached (null for no tokens).
    private ArgumentBuilder<S, ?> walk(List<String> tokens, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = null;
        for (String token : tokens) {
            List<? extends ArgumentBuilder<S, ?>> children = node == null ? roots : node.getChildren();
            ArgumentBuilder<S, ?> next = null;
            String failure = null;
            boolean hasLiteral = false;
            // The first child in registration order whose literal or parser accepts the token
            // wins, with no backtracking, whereas Brigadier prefers a matching literal over
            // arguments and weighs every branch.
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    hasLiteral = true;
                    if (literal.getLiteral().equals(token)) {
                        next = child;
                        break;
                    }
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        Object value = argument.getType().parse(token);
                        arguments.put(argument.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (failure == null) {
                            failure = e.getMessage();
                        }
                    }
                }
            }
            if (next == null) {
                if (failure != null) {
                    throw new CommandSyntaxException(failure);
                }
                throw new CommandSyntaxException(node == null || hasLiteral ? UNKNOWN_COMMAND : INCOMPLETE_COMMAND);
            }
            node = next;
        }
        return node;
    }

    // Children of a node share its source type, so the provider's source type is S.
    @SuppressWarnings("unchecked")
    private static <S> SuggestionProvider<S> providerOf(RequiredArgumentBuilder<?, ?> argument) {
        return (SuggestionProvider<S>) argument.getSuggestionsProvider();
    }

    private static String stripSlash(String input) {
        return input.startsWith("/") ? input.substring(1) : input;
    }

    private static List<String> tokenize(String line) {
        return Arrays.asList(line.split(" ", -1));
    }
}
