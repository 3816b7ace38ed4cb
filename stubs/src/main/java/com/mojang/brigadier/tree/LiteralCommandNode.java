// Stand-in for brigadier's LiteralCommandNode: a fixed word, matched case-sensitively and ended by a space or the end.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private final String literal;

	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
		int start = reader.getCursor();
		int end = start + literal.length();
		if (reader.canRead(literal.length()) && reader.getString().startsWith(literal, start)) {
			reader.setCursor(end);
			if (!reader.canRead() || reader.peek() == ' ') {
				contextBuilder.withNode(this, StringRange.between(start, end));
				return;
			}
			reader.setCursor(start);
		}
		throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
	}
}
