// Stand-in for Minecraft's Structure: where a structure may start.
package net.minecraft.world.gen.feature.structure;

import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.feature.IFeatureConfig;
import net.minecraft.world.gen.settings.StructureSeparationSettings;

public abstract class Structure<C extends IFeatureConfig> {
	/** getStartPositionForPosition: the one chunk of the spacing cell around (x, z) where a start may be */
	public ChunkPos func_236392_a_(StructureSeparationSettings settings, long seed, SharedSeedRandom random, int x, int z) {
		int spacing = settings.func_236668_a_();
		int separation = settings.func_236671_b_();
		int cellX = Math.floorDiv(x, spacing);
		int cellZ = Math.floorDiv(z, spacing);
		// Combined by XOR here; Minecraft adds seed, cell terms and salt, so starts differ.
		random.setSeed(seed ^ (cellX * 341873128712L + cellZ * 132897987541L) ^ settings.func_236673_c_());
		return new ChunkPos(cellX * spacing + random.nextInt(spacing - separation), cellZ * spacing + random.nextInt(spacing - separation));
	}

	/** canPlace: whether the structure fits at a chosen start (reached by reflection) */
	protected boolean func_230363_a_(ChunkGenerator generator, BiomeProvider biomes, long seed, SharedSeedRandom random, int x, int z, Biome biome, ChunkPos pos, C config) {
		return true;
	}
}
