// Stand-in for Minecraft's Registry: ids, keys and values of one registry (int id <-> key <-> value).
package net.minecraft.util.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;

public class Registry<T> implements Iterable<T> {
	/** BIOME_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.biome.Biome>> field_239720_u_ = RegistryKey.func_240904_a_(new ResourceLocation("worldgen/biome"));
	/** CONFIGURED_STRUCTURE_FEATURE_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.gen.feature.StructureFeature<?, ?>>> field_243553_av = RegistryKey.func_240904_a_(new ResourceLocation("worldgen/configured_structure_feature"));
	/** WORLD_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.World>> field_239699_ae_ = RegistryKey.func_240904_a_(new ResourceLocation("dimension"));
	/** DIMENSION_KEY */
	public static final RegistryKey<Registry<net.minecraft.world.Dimension>> field_239700_af_ = RegistryKey.func_240904_a_(new ResourceLocation("dimension"));

	private final RegistryKey<? extends Registry<T>> key;
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Integer> ids = new IdentityHashMap<>();
	private final Map<ResourceLocation, T> byName = new HashMap<>();
	private final Map<T, ResourceLocation> names = new IdentityHashMap<>();

	public Registry(RegistryKey<? extends Registry<T>> key) {
		this.key = key;
	}

	/** register */
	public <V extends T> V func_218381_a(RegistryKey<T> entryKey, V value) {
		ids.put(value, byId.size());
		byId.add(value);
		byName.put(entryKey.func_240901_a_(), value);
		names.put(value, entryKey.func_240901_a_());
		return value;
	}

	/** getKey: the name of a value, or null */
	public ResourceLocation func_177774_c(T value) {
		return names.get(value);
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

	/** getOrDefault by name */
	public T func_82594_a(ResourceLocation name) {
		return byName.get(name);
	}

	/** getOrThrow */
	public T func_230516_a_(RegistryKey<T> entryKey) {
		T value = byName.get(entryKey.func_240901_a_());
		if (value == null)
			throw new IllegalStateException("Missing: " + entryKey);
		return value;
	}

	/** getRegistryKey */
	public RegistryKey<? extends Registry<T>> func_243578_f() {
		return key;
	}

	@Override
	public Iterator<T> iterator() {
		return byId.iterator();
	}
}
