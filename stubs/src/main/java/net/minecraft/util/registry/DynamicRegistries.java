// Stand-in for Minecraft's DynamicRegistries: the world-gen registries of one world.
package net.minecraft.util.registry;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RegistryKey;

public class DynamicRegistries {
	private final Map<RegistryKey<?>, MutableRegistry<?>> registries = new ConcurrentHashMap<>();

	/** getRegistry: made on first use, holding the built-in entries of that registry */
	@SuppressWarnings("unchecked")
	public <E> MutableRegistry<E> func_243612_b(RegistryKey<? extends Registry<E>> key) {
		return (MutableRegistry<E>) registries.computeIfAbsent(key, k -> {
			MutableRegistry<E> registry = new MutableRegistry<>(key);
			Registry<E> builtin = WorldGenRegistries.get(key);
			if (builtin != null)
				builtin.func_239659_c_().forEach(entry -> registry.func_218381_a(entry.getKey(), entry.getValue()));
			return registry;
		});
	}

	/** func_230521_a_: the registry of a key */
	public <E> Optional<MutableRegistry<E>> func_230521_a_(RegistryKey<? extends Registry<E>> key) {
		// Always present here; Minecraft gives empty for a key it has no registry for.
		return Optional.of(func_243612_b(key));
	}

	/** the registries of a server or a world being made */
	public static final class Impl extends DynamicRegistries {
	}
}
