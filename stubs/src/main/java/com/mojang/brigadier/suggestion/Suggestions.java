// Stand-in for brigadier's Suggestions: the sorted suggestions for one position of the command.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(Collections.emptyList());

	private final List<Suggestion> suggestions;

	public Suggestions(List<Suggestion> suggestions) {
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
		for (Suggestion suggestion : suggestions)
			byText.putIfAbsent(suggestion.getText(), suggestion);
		List<Suggestion> sorted = new ArrayList<>(byText.values());
		sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
		return new Suggestions(sorted);
	}
}
