// Stand-in for Minecraft's JSONUtils: typed reads from gson trees with Minecraft's error messages.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class JSONUtils {
	/** getJsonObject */
	public static JsonObject func_151210_l(JsonElement element, String name) {
		if (element != null && element.isJsonObject())
			return element.getAsJsonObject();
		throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
	}

	/** getInt */
	public static int func_151215_f(JsonElement element, String name) {
		if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber())
			return element.getAsInt();
		throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + element);
	}

	/** getString */
	public static String func_151206_a(JsonElement element, String name) {
		if (element != null && element.isJsonPrimitive())
			return element.getAsString();
		throw new JsonSyntaxException("Expected " + name + " to be a string, was " + element);
	}

	/** fromJson */
	public static <T> T func_193839_a(Gson gson, Reader reader, Class<T> type) {
		// Gson's own fromJson reads leniently here, while Minecraft's reads through a strict
		// JsonReader.
		return gson.fromJson(reader, type);
	}
}
