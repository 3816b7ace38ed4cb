// Stand-in for brigadier's CommandSyntaxException: a parse or execution error with the input and cursor where it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
	public static final int CONTEXT_AMOUNT = 10;
	public static BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(Message message, String input, int cursor) {
		// Stack traces and suppression are always off here, while brigadier ties both to a static
		// flag.
		super(message.getString(), null, false, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		String context = getContext();
		return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
	}

	public Message getRawMessage() {
		return message;
	}

	public String getContext() {
		if (input == null || cursor < 0)
			return null;
		int cut = Math.min(input.length(), cursor);
		return (cut > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, cut - CONTEXT_AMOUNT), cut) + "<--[HERE]";
	}

	public String getInput() {
		return input;
	}

	public int getCursor() {
		return cursor;
	}
}
