// Stand-in for Brigadier's StringArgumentType: a single space-free word argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /**
     * Only word() exists here; Brigadier also has string() and greedyString().
     */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (token.isEmpty() || token.indexOf(' ') >= 0) {
            throw new CommandSyntaxException("Expected a word but found '" + token + "'");
        }
        return token;
    }
}
