// Stand-in for brigadier's Suggestion: a text offered for a range of the command, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
	private final StringRange range;
	private final String text;
	private final Message tooltip;

	public Suggestion(StringRange range, String text, Message tooltip) {
		this.range = range;
		this.text = text;
		this.tooltip = tooltip;
	}

	public StringRange getRange() {
		return range;
	}

	public String getText() {
		return text;
	}
}
