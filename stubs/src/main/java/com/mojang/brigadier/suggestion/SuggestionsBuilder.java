// Stand-in for brigadier's SuggestionsBuilder: collects suggestions for the text from a start cursor to the end of the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.Message;

public class SuggestionsBuilder {
	private final String remaining;
	private final List<Suggestion> result = new ArrayList<>();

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
		if (!text.equals(remaining))
			result.add(new Suggestion(text, tooltip));
		return this;
	}

	public Suggestions build() {
		return Suggestions.create(result);
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}
