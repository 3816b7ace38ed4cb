// Stand-in for Minecraft's WorldGenRegistries: the built-in world-gen registries, copied into each world's DynamicRegistries.
package net.minecraft.util.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.gen.feature.ConfiguredFeature;

public class WorldGenRegistries {
	private static final Map<RegistryKey<?>, Registry<?>> ROOT = new ConcurrentHashMap<>();
	/** CONFIGURED_FEATURE */
	public static final Registry<ConfiguredFeature<?, ?>> field_243653_e = create(Registry.field_243552_au);

	/**
	 * Registries made here start empty; Minecraft's built-in ones hold the vanilla entries.
	 */
	private static <T> Registry<T> create(RegistryKey<? extends Registry<T>> key) {
		Registry<T> registry = new MutableRegistry<>(key);
		ROOT.put(key, registry);
		return registry;
	}

	/** the built-in registry of a key, or null */
	@SuppressWarnings("unchecked")
	static <T> Registry<T> get(RegistryKey<? extends Registry<T>> key) {
		return (Registry<T>) ROOT.get(key);
	}
}
