// Stand-in for Minecraft's BiomeProvider: the biome of each 4x4 cell of a world.
package net.minecraft.world.biome.provider;

import net.minecraft.world.biome.Biome;

public abstract class BiomeProvider {
	/** getNoiseBiome: cell coordinates (block >> 2) */
	public abstract Biome func_225526_b_(int x, int y, int z);

	/** getBiomeProvider: the same provider for another world seed */
	public abstract BiomeProvider func_225552_a_(long seed);
}
