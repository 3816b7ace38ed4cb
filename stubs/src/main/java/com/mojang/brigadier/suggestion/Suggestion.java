// Stand-in for brigadier's Suggestion: a text offered for the rest of the command, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public class Suggestion {
	private final String text;
	private final Message tooltip;

	public Suggestion(String text, Message tooltip) {
		this.text = text;
		this.tooltip = tooltip;
	}

	public String getText() {
		return text;
	}
}
