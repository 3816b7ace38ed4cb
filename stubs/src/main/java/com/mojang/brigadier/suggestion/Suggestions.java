// Stand-in for brigadier's Suggestions: the completions for one position of a command. The stand-in hosts offer no
// completions to anyone, so it holds none.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions();

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}
}
