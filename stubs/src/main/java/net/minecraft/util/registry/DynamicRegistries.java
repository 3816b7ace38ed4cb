// Stand-in for Minecraft's DynamicRegistries: the world-gen registries of one world.
package net.minecraft.util.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RegistryKey;

public class DynamicRegistries {
	private final Map<RegistryKey<?>, Registry<?>> registries = new HashMap<>();

	/** getRegistry: created empty on first use */
	@SuppressWarnings("unchecked")
	public <E> Registry<E> func_243612_b(RegistryKey<? extends Registry<E>> key) {
		return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>(key));
	}
}
