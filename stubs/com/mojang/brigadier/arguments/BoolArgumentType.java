// Stand-in for Brigadier's BoolArgumentType: a true/false argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        if (token.equals("true")) {
            return true;
        }
        if (token.equals("false")) {
            return false;
        }
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + token + "'");
    }

    @Override
    public List<String> suggestions() {
        return List.of("true", "false");
    }
}
