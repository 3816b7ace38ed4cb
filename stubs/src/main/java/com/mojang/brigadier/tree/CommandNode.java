// Stand-in for brigadier's CommandNode: a node of the command tree, with its children, requirement and command.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
	private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public Command<S> getCommand() {
		return command;
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	/** Adds a child; a child of the same name is merged: it takes the new command, if any, and the new grandchildren. */
	public void addChild(CommandNode<S> node) {
		if (node instanceof RootCommandNode)
			throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
		CommandNode<S> child = children.get(node.getName());
		if (child != null) {
			if (node.getCommand() != null)
				child.command = node.getCommand();
			for (CommandNode<S> grandchild : node.getChildren())
				child.addChild(grandchild);
			return;
		}
		children.put(node.getName(), node);
		if (node instanceof LiteralCommandNode)
			literals.put(node.getName(), (LiteralCommandNode<S>) node);
		else if (node instanceof ArgumentCommandNode)
			arguments.put(node.getName(), (ArgumentCommandNode<S, ?>) node);
	}

	/** The children worth trying at the reader: the literal spelled there, else the argument nodes. */
	public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
		if (literals.isEmpty())
			return arguments.values();
		int cursor = input.getCursor();
		while (input.canRead() && input.peek() != ' ')
			input.skip();
		String text = input.getString().substring(cursor, input.getCursor());
		input.setCursor(cursor);
		LiteralCommandNode<S> literal = literals.get(text);
		return literal != null ? Collections.singleton(literal) : arguments.values();
	}

	public abstract String getName();

	public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;
}
