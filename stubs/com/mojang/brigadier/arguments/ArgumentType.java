// Stand-in for Brigadier's ArgumentType: parses one command token into a typed value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    default List<String> suggestions() {
        return List.of();
    }
}
