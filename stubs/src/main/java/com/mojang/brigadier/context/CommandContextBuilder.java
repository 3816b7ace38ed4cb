// Stand-in for brigadier's CommandContextBuilder: the context gathered while a command is parsed.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
	private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
	private final CommandNode<S> rootNode;
	private final S source;
	private Command<S> command;
	private StringRange range;

	public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
		this.source = source;
		this.rootNode = rootNode;
		this.range = StringRange.at(start);
	}

	public S getSource() {
		return source;
	}

	public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
		arguments.put(name, argument);
		return this;
	}

	public CommandContextBuilder<S> withCommand(Command<S> command) {
		this.command = command;
		return this;
	}

	public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
		// Only widens the range, while brigadier's builder also adds the node to its list of
		// parsed nodes.
		this.range = StringRange.encompassing(this.range, range);
		return this;
	}

	public StringRange getRange() {
		return range;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, range.getStart());
		copy.command = command;
		copy.arguments.putAll(arguments);
		copy.range = range;
		return copy;
	}

	public CommandContext<S> build() {
		return new CommandContext<>(source, new LinkedHashMap<>(arguments), command);
	}
}
