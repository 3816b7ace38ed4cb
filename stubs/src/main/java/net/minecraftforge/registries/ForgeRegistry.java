// Stand-in for Forge's ForgeRegistry: entries numbered in registration order, with int id <-> name <-> value lookups.
package net.minecraftforge.registries;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
	private final RegistryKey<Registry<V>> registryKey;
	private final List<V> byId = new CopyOnWriteArrayList<>();
	private final Map<ResourceLocation, Integer> idByName = new ConcurrentHashMap<>();
	private final Map<V, Integer> idByValue = new ConcurrentHashMap<>();

	public ForgeRegistry(ResourceLocation name) {
		this.registryKey = RegistryKey.func_240904_a_(name);
	}

	/**
	 * Adds a named entry under the next id; a name or an object is registered only once.
	 */
	@Override
	public synchronized void register(V value) {
		ResourceLocation name = value.getRegistryName();
		if (name == null)
			throw new IllegalArgumentException("Can't register an entry without a registry name: " + value);
		if (idByName.containsKey(name) || idByValue.containsKey(value))
			throw new IllegalArgumentException("Registry " + registryKey.func_240901_a_() + " already holds " + name);
		idByName.put(name, byId.size());
		idByValue.put(value, byId.size());
		byId.add(value);
	}

	/** @return the entry's id, or -1 when the name is not registered */
	public int getID(ResourceLocation name) {
		Integer id = name == null ? null : idByName.get(name);
		return id == null ? -1 : id;
	}

	/** @return the entry's id, or -1 when the value is not registered */
	public int getID(V value) {
		Integer id = value == null ? null : idByValue.get(value);
		return id == null ? -1 : id;
	}

	public V getValue(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : null;
	}

	/** @return the key of the entry with that id, or null when there is none */
	public RegistryKey<V> getKey(int id) {
		V value = getValue(id);
		return value == null ? null : RegistryKey.func_240903_a_(registryKey, value.getRegistryName());
	}

	@Override
	public ResourceLocation getKey(V value) {
		return getID(value) < 0 ? null : value.getRegistryName();
	}
}
