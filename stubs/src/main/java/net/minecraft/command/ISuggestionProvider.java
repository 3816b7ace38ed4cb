// Stand-in for Minecraft's ISuggestionProvider: helpers that suggest the candidates matching what was typed.
package net.minecraft.command;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.util.ResourceLocation;

public interface ISuggestionProvider {
	/** suggest: the strings starting with the typed text, ignoring case */
	static CompletableFuture<Suggestions> func_197005_b(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String candidate : candidates)
			if (candidate.toLowerCase(Locale.ROOT).startsWith(typed))
				builder.suggest(candidate);
		return builder.buildFuture();
	}

	/** suggestIterable: the ids whose full form, or path when no namespace is typed, starts with the typed text */
	static CompletableFuture<Suggestions> func_197014_a(Iterable<ResourceLocation> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		boolean namespaced = typed.indexOf(':') >= 0;
		for (ResourceLocation candidate : candidates)
			if (candidate.toString().startsWith(typed) || !namespaced && candidate.func_110623_a().startsWith(typed))
				builder.suggest(candidate.toString());
		return builder.buildFuture();
	}
}
