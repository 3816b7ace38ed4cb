// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JSON tree.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createNumeric(Number value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	/** Keys must be JSON strings. */
	@Override
	public JsonElement createMap(Map<JsonElement, JsonElement> entries) {
		JsonObject object = new JsonObject();
		for (Map.Entry<JsonElement, JsonElement> entry : entries.entrySet()) {
			if (!entry.getKey().isJsonPrimitive() || !entry.getKey().getAsJsonPrimitive().isString())
				throw new IllegalArgumentException("Map key is not a string: " + entry.getKey());
			object.add(entry.getKey().getAsString(), entry.getValue());
		}
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		// Only a JSON number is accepted here, while DataFixerUpper's JsonOps also reads a
		// boolean, as 1 or 0.
		if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber())
			return DataResult.success(input.getAsNumber());
		return DataResult.error("Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		// Only a JSON boolean is accepted here, while DataFixerUpper's JsonOps also reads a
		// number, as true when not zero.
		if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean())
			return DataResult.success(input.getAsBoolean());
		return DataResult.error("Not a boolean: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input.isJsonPrimitive() && input.getAsJsonPrimitive().isString())
			return DataResult.success(input.getAsString());
		return DataResult.error("Not a string: " + input);
	}

	@Override
	public DataResult<Map<JsonElement, JsonElement>> getMapValues(JsonElement input) {
		if (!input.isJsonObject())
			return DataResult.error("Not a JSON object: " + input);
		Map<JsonElement, JsonElement> entries = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> entry : input.getAsJsonObject().entrySet())
			entries.put(new JsonPrimitive(entry.getKey()), entry.getValue());
		return DataResult.success(entries);
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
