// Stand-in for Minecraft's DelegatingDynamicOps: DynamicOps that hand every call to other ops (the base of the registry-aware ops).
package net.minecraft.util.registry;

import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Only these calls are forwarded here; Minecraft's DelegatingDynamicOps forwards all of
 * DynamicOps.
 */
abstract class DelegatingOps<T> implements DynamicOps<T> {
	protected final DynamicOps<T> ops;

	protected DelegatingOps(DynamicOps<T> ops) {
		this.ops = ops;
	}

	@Override
	public T empty() {
		return ops.empty();
	}

	@Override
	public T createNumeric(Number value) {
		return ops.createNumeric(value);
	}

	@Override
	public T createBoolean(boolean value) {
		return ops.createBoolean(value);
	}

	@Override
	public T createString(String value) {
		return ops.createString(value);
	}

	@Override
	public T createMap(Map<T, T> entries) {
		return ops.createMap(entries);
	}

	@Override
	public DataResult<Number> getNumberValue(T input) {
		return ops.getNumberValue(input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(T input) {
		return ops.getBooleanValue(input);
	}

	@Override
	public DataResult<String> getStringValue(T input) {
		return ops.getStringValue(input);
	}

	@Override
	public DataResult<Map<T, T>> getMapValues(T input) {
		return ops.getMapValues(input);
	}
}
