// Stand-in for Minecraft's ChunkGenerator: the biome source and structure settings of a dimension, and the steps that generate its chunks.
package net.minecraft.world.gen;

import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;
import net.minecraft.world.server.ServerWorld;

/**
 * Instantiable here, unlike Minecraft's abstract ChunkGenerator.
 */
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

	/**
	 * One generation step: brings the chunk from the step's parent status to the step (the caller then sets the status).
	 * The region holds the chunk and its neighbours within the step's task range. This generator makes nothing (empty chunks).
	 */
	public void generateStep(ChunkStatus step, ServerWorld world, ChunkPrimer chunk, WorldGenRegion region) {
	}
}
