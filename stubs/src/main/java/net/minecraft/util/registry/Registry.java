// Stand-in for Minecraft's Registry: ids, keys and values of one registry (int id <-> key <-> value).
package net.minecraft.util.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;

public class Registry<T> implements Iterable<T> {
	/** BIOME_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.biome.Biome>> field_239720_u_ = RegistryKey.func_240904_a_(new ResourceLocation("worldgen/biome"));
	/** CONFIGURED_FEATURE_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.gen.feature.ConfiguredFeature<?, ?>>> field_243552_au = RegistryKey.func_240904_a_(new ResourceLocation("worldgen/configured_feature"));
	/** CONFIGURED_STRUCTURE_FEATURE_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.gen.feature.StructureFeature<?, ?>>> field_243553_av = RegistryKey.func_240904_a_(new ResourceLocation("worldgen/configured_structure_feature"));
	/** WORLD_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.World>> field_239699_ae_ = RegistryKey.func_240904_a_(new ResourceLocation("dimension"));
	/** DIMENSION_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.Dimension>> field_239700_af_ = RegistryKey.func_240904_a_(new ResourceLocation("dimension"));

	/**
	 * No field keeps the registry's own key, since the constructor drops it, whereas Minecraft's
	 * Registry stores that key.
	 */
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Integer> ids = new IdentityHashMap<>();
	private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
	private final Map<T, RegistryKey<T>> keys = new IdentityHashMap<>();
	private final Map<RegistryKey<T>, T> byKey = new LinkedHashMap<>();

	/** the key gives the registry its type */
	public Registry(RegistryKey<? extends Registry<T>> key) {
	}

	/** register */
	public synchronized <V extends T> V func_218381_a(RegistryKey<T> entryKey, V value) {
		if (byKey.containsKey(entryKey))
			throw new IllegalStateException("Duplicate entry " + entryKey);
		// A null value is taken without complaint here; Minecraft's register rejects it with a
		// NullPointerException.
		ids.put(value, byId.size());
		byId.add(value);
		byName.put(entryKey.func_240901_a_(), value);
		keys.put(value, entryKey);
		byKey.put(entryKey, value);
		return value;
	}

	/** getKey: the name of a value, or null */
	public ResourceLocation func_177774_c(T value) {
		RegistryKey<T> entryKey = keys.get(value);
		return entryKey == null ? null : entryKey.func_240901_a_();
	}

	/** getId: the int id of a value, or -1 */
	public int func_148757_b(T value) {
		Integer id = ids.get(value);
		return id == null ? -1 : id;
	}

	/** getByValue: the value of an int id, or null */
	public T func_148745_a(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : null;
	}

	/** getOrThrow */
	public T func_230516_a_(RegistryKey<T> entryKey) {
		T value = byKey.get(entryKey);
		if (value == null)
			throw new IllegalStateException("Missing: " + entryKey);
		return value;
	}

	/** keySet: the names of the entries */
	public Set<ResourceLocation> func_148742_b() {
		return Collections.unmodifiableSet(byName.keySet());
	}

	/** containsKey */
	public boolean func_212607_c(ResourceLocation name) {
		return byName.containsKey(name);
	}

	/** getEntries */
	public Set<Map.Entry<RegistryKey<T>, T>> func_239659_c_() {
		return Collections.unmodifiableMap(byKey).entrySet();
	}

	@Override
	public Iterator<T> iterator() {
		return Collections.unmodifiableList(byId).iterator();
	}
}
