// Stand-in for DataFixerUpper's Lifecycle: how settled decoded data is; only the stable one is used.
package com.mojang.serialization;

public final class Lifecycle {
	private static final Lifecycle STABLE = new Lifecycle();

	private Lifecycle() {
	}

	public static Lifecycle stable() {
		return STABLE;
	}
}
