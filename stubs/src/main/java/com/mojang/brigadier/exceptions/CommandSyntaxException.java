// Stand-in for Brigadier 1.3: the checked error of parsing or running a command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** An error without input context, e.g. thrown from inside a command. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at a position of the input; getMessage() then names the position. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** e.g. {@code Unknown or incomplete command at position 3: oe <--[HERE]} for input "oe foo" */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        return rawMessage + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length()))
                + "<--[HERE]";
    }
}
