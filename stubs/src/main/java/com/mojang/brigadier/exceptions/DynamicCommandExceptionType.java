// Stand-in for brigadier's DynamicCommandExceptionType: an error whose message is built from one argument.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

public class DynamicCommandExceptionType implements CommandExceptionType {
	private final Function<Object, Message> function;

	public DynamicCommandExceptionType(Function<Object, Message> function) {
		this.function = function;
	}

	public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object arg) {
		return new CommandSyntaxException(function.apply(arg), reader.getString(), reader.getCursor());
	}
}
