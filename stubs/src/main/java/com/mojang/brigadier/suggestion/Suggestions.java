// Stand-in for brigadier's Suggestions: the sorted suggestions for one position of the command.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.StringRange;

public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), Collections.emptyList());

	private final StringRange range;
	private final List<Suggestion> suggestions;

	public Suggestions(StringRange range, List<Suggestion> suggestions) {
		this.range = range;
		this.suggestions = suggestions;
	}

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}

	/** One suggestion per text, sorted case-insensitively. */
	public static Suggestions create(Collection<Suggestion> suggestions) {
		if (suggestions.isEmpty())
			return EMPTY;
		Map<String, Suggestion> byText = new LinkedHashMap<>();
		StringRange range = null;
		for (Suggestion suggestion : suggestions) {
			byText.putIfAbsent(suggestion.getText(), suggestion);
			range = range == null ? suggestion.getRange() : StringRange.encompassing(range, suggestion.getRange());
		}
		List<Suggestion> sorted = new ArrayList<>(byText.values());
		sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
		return new Suggestions(range, sorted);
	}
}
