// Stand-in for brigadier's SimpleCommandExceptionType: an error with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/**
 * Lacks brigadier's create(), which omits input and cursor.
 */
public class SimpleCommandExceptionType implements CommandExceptionType {
	private final Message message;

	public SimpleCommandExceptionType(Message message) {
		this.message = message;
	}

	public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
		return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
	}

	@Override
	public String toString() {
		return message.getString();
	}
}
