// Stand-in for Brigadier's CommandSyntaxException: a parse or execution failure carrying a message.
package com.mojang.brigadier.exceptions;

/**
 * Takes a plain message, while Brigadier's takes an exception type and a Message.
 */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
