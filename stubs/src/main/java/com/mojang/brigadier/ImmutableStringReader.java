// Stand-in for brigadier's ImmutableStringReader: read-only view of a command being parsed.
package com.mojang.brigadier;

public interface ImmutableStringReader {
	String getString();

	int getCursor();

	String getRemaining();

	boolean canRead();

	char peek();
}
