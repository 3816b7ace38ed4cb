// Stand-in for Minecraft's ArgumentTypes: the registry of argument types by id (recorded only).
package net.minecraft.command.arguments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentTypes {
	private static final Map<Class<?>, String> IDS = new ConcurrentHashMap<>();
	private static final Map<String, IArgumentSerializer<?>> SERIALIZERS = new ConcurrentHashMap<>();

	/** register */
	public static <T extends ArgumentType<?>> void func_218136_a(String id, Class<T> type, IArgumentSerializer<T> serializer) {
		// Duplicates overwrite here; Minecraft throws instead.
		IDS.put(type, id);
		SERIALIZERS.put(id, serializer);
	}
}
