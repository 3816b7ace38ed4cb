// Stand-in for brigadier's SuggestionsBuilder: the text from a start cursor to the end of the input; what is suggested
// for it is dropped (see Suggestions).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.Message;

public class SuggestionsBuilder {
	private final String remaining;

	public SuggestionsBuilder(String input, int start) {
		this.remaining = input.substring(start);
	}

	public String getRemaining() {
		return remaining;
	}

	public SuggestionsBuilder suggest(String text) {
		return suggest(text, null);
	}

	public SuggestionsBuilder suggest(String text, Message tooltip) {
		return this;
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return Suggestions.empty();
	}
}
