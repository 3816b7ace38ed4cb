// Stand-in for DataFixerUpper's DynamicOps: builds and reads values of one serialized form (JSON, NBT...).
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
	T empty();

	T createNumeric(Number value);

	T createBoolean(boolean value);

	T createString(String value);

	/** @param entries keys and values in this form, kept in order */
	T createMap(Map<T, T> entries);

	DataResult<Number> getNumberValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	DataResult<String> getStringValue(T input);

	/** @return the entries of a map value, in order */
	DataResult<Map<T, T>> getMapValues(T input);
}
