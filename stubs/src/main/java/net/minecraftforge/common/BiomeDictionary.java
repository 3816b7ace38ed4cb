// Stand-in for Forge's BiomeDictionary: types given to biomes.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.biome.Biome;

public class BiomeDictionary {
	private static final Map<RegistryKey<Biome>, Set<Type>> TYPES = new HashMap<>();

	public static void addTypes(RegistryKey<Biome> biome, Type... types) {
		TYPES.computeIfAbsent(biome, key -> EnumSet.noneOf(Type.class)).addAll(java.util.Arrays.asList(types));
	}

	public static Set<Type> getTypes(RegistryKey<Biome> biome) {
		return Collections.unmodifiableSet(TYPES.getOrDefault(biome, EnumSet.noneOf(Type.class)));
	}

	/**
	 * Nine fixed values here; Forge's BiomeDictionary.Type is a class holding many more types.
	 */
	public enum Type {
		NETHER,
		RIVER,
		OCEAN,
		FOREST,
		JUNGLE,
		SANDY,
		HILLS,
		MOUNTAIN,
		PLAINS
	}
}
