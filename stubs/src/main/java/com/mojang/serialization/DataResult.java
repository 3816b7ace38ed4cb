// Stand-in for DataFixerUpper's DataResult: the value of an encode or decode, or its error message, with a lifecycle.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
	private final R result;
	private final String error;
	private final Lifecycle lifecycle;

	private DataResult(R result, String error, Lifecycle lifecycle) {
		this.result = result;
		this.error = error;
		this.lifecycle = lifecycle;
	}

	public static <R> DataResult<R> success(R result) {
		return new DataResult<>(result, null, Lifecycle.stable());
	}

	/**
	 * Errors get a stable lifecycle in this stub; DataFixerUpper gives them an experimental one.
	 */
	public static <R> DataResult<R> error(String message) {
		return new DataResult<>(null, message, Lifecycle.stable());
	}

	public DataResult<R> setLifecycle(Lifecycle lifecycle) {
		return new DataResult<>(result, error, lifecycle);
	}

	public Lifecycle lifecycle() {
		return lifecycle;
	}

	/** An error passes on unchanged; a value is handed to the next step. */
	public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> next) {
		return error != null ? new DataResult<>(null, error, lifecycle) : next.apply(result);
	}

	/** @return the value; an error is handed to onError and gives nothing */
	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (error != null)
			onError.accept(error);
		return Optional.ofNullable(result);
	}

	@Override
	public String toString() {
		return error != null ? "DataResult.Error['" + error + "']" : "DataResult.Success[" + result + "]";
	}
}
