// Stand-in for DataFixerUpper's Either: a value that is one of two types.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/**
 * Lacks DataFixerUpper's right() and most other methods of Either.
 */
public final class Either<L, R> {
	private final L left;
	private final R right;
	private final boolean isLeft;

	private Either(L left, R right, boolean isLeft) {
		this.left = left;
		this.right = right;
		this.isLeft = isLeft;
	}

	public static <L, R> Either<L, R> left(L value) {
		return new Either<>(value, null, true);
	}

	public static <L, R> Either<L, R> right(R value) {
		return new Either<>(null, value, false);
	}

	public Optional<L> left() {
		return isLeft ? Optional.of(left) : Optional.empty();
	}

	public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
		return isLeft ? l.apply(left) : r.apply(right);
	}

	@Override
	public String toString() {
		return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
	}
}
