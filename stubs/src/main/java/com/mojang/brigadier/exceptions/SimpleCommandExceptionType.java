// Stand-in for brigadier's SimpleCommandExceptionType: an error with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;

public class SimpleCommandExceptionType implements CommandExceptionType {
	private final String message;

	public SimpleCommandExceptionType(String message) {
		this.message = message;
	}

	public CommandSyntaxException create() {
		return new CommandSyntaxException(this, message);
	}

	public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
		return new CommandSyntaxException(this, message, reader.getString(), reader.getCursor());
	}
}
