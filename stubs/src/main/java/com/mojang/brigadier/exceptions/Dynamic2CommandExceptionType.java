// Stand-in for brigadier's Dynamic2CommandExceptionType: an error whose message is built from two arguments.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/**
 * Lacks brigadier's create(a, b), which omits input and cursor.
 */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
	private final Function function;

	public Dynamic2CommandExceptionType(Function function) {
		this.function = function;
	}

	public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object a, Object b) {
		return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
	}

	@FunctionalInterface
	public interface Function {
		Message apply(Object a, Object b);
	}
}
