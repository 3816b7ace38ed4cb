// Stand-in for brigadier's ParsedCommandNode: a node matched while parsing, and its text range.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
	private final CommandNode<S> node;
	private final StringRange range;

	public ParsedCommandNode(CommandNode<S> node, StringRange range) {
		this.node = node;
		this.range = range;
	}

	public StringRange getRange() {
		return range;
	}
}
