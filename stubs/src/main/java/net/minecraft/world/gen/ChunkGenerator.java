// Stand-in for Minecraft's ChunkGenerator: the biome source and structure settings of a dimension.
package net.minecraft.world.gen;

import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;

public class ChunkGenerator {
	protected final BiomeProvider biomeProvider;
	protected final DimensionStructuresSettings structures;

	public ChunkGenerator(BiomeProvider biomeProvider, DimensionStructuresSettings structures) {
		this.biomeProvider = biomeProvider;
		this.structures = structures;
	}

	/** getBiomeProvider */
	public BiomeProvider func_202090_b() {
		return biomeProvider;
	}

	/** func_235957_b_: getStructuresSettings */
	public DimensionStructuresSettings func_235957_b_() {
		return structures;
	}

	/** withSeed: the same generator for another world seed */
	public ChunkGenerator func_230349_a_(long seed) {
		return new ChunkGenerator(biomeProvider.func_225552_a_(seed), structures);
	}
}
