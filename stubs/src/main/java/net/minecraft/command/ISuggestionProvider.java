// Stand-in for Minecraft's ISuggestionProvider: helpers that suggest the candidates matching what was typed. Inert, as
// the suggestion stand-ins are: the stand-in hosts offer no completions.
package net.minecraft.command;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.util.ResourceLocation;

public interface ISuggestionProvider {
	/** suggest */
	static CompletableFuture<Suggestions> func_197005_b(Iterable<String> candidates, SuggestionsBuilder builder) {
		return builder.buildFuture();
	}

	/** suggestIterable */
	static CompletableFuture<Suggestions> func_197014_a(Iterable<ResourceLocation> candidates, SuggestionsBuilder builder) {
		return builder.buildFuture();
	}
}
