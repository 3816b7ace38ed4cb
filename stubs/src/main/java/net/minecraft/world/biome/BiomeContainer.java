// Stand-in for Minecraft's BiomeContainer: 4x4x4-block biome cells of a chunk (1024 entries).
package net.minecraft.world.biome;

import velrifen.base.mixins.common.chunk.BiomeContainerMixin;

import net.minecraft.util.registry.Registry;

public class BiomeContainer implements BiomeContainerMixin {
	private final Biome[] biomes;

	public BiomeContainer(Registry<Biome> registry, int[] ids) {
		this.biomes = new Biome[ids.length];
		for (int i = 0; i < ids.length; i++)
			biomes[i] = registry.func_148745_a(ids[i]);
	}

	public BiomeContainer(Biome[] biomes) {
		this.biomes = biomes;
	}

	@Override
	public Biome[] getBiomes() {
		return biomes;
	}

	/** getNoiseBiome: cell coordinates, x and z wrapped into the chunk */
	public Biome func_225526_b_(int x, int y, int z) {
		return biomes[Math.max(0, Math.min(63, y)) << 4 | (z & 3) << 2 | x & 3];
	}

	/** getBiomeIds */
	public int[] func_227055_a_(Registry<Biome> registry) {
		int[] ids = new int[biomes.length];
		for (int i = 0; i < biomes.length; i++)
			ids[i] = registry.func_148757_b(biomes[i]);
		return ids;
	}
}
