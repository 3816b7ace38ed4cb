// Stand-in for Minecraft's RegistryKey: a registry name plus an entry location, interned, ordered by registry then location.
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistryKey<T> implements Comparable<RegistryKey<?>> {
	private static final Map<String, RegistryKey<?>> KEYS = new ConcurrentHashMap<>();
	private final ResourceLocation registryName;
	private final ResourceLocation location;

	private RegistryKey(ResourceLocation registryName, ResourceLocation location) {
		this.registryName = registryName;
		this.location = location;
	}

	/** getOrCreateKey */
	@SuppressWarnings("unchecked")
	public static <T> RegistryKey<T> func_240903_a_(RegistryKey<? extends net.minecraft.util.registry.Registry<T>> registry, ResourceLocation location) {
		return (RegistryKey<T>) KEYS.computeIfAbsent(registry.location + ":" + location, key -> new RegistryKey<>(registry.location, location));
	}

	/** getOrCreateRootKey: the key of a registry itself */
	@SuppressWarnings("unchecked")
	public static <T> RegistryKey<net.minecraft.util.registry.Registry<T>> func_240904_a_(ResourceLocation location) {
		ResourceLocation root = new ResourceLocation("root");
		return (RegistryKey<net.minecraft.util.registry.Registry<T>>) KEYS.computeIfAbsent(root + ":" + location, key -> new RegistryKey<>(root, location));
	}

	/** getLocation */
	public ResourceLocation func_240901_a_() {
		return location;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registryName + " / " + location + "]";
	}

	@Override
	public int compareTo(RegistryKey<?> other) {
		int result = registryName.compareTo(other.registryName);
		return result != 0 ? result : location.compareTo(other.location);
	}
}
