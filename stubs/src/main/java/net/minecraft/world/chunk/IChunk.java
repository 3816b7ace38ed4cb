// Stand-in for Minecraft's IChunk: a chunk at any status.
package net.minecraft.world.chunk;

import java.util.Map;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;

public interface IChunk extends IBlockReader {
	/** getPos */
	ChunkPos func_76632_l();

	/** getSections */
	ChunkSection[] func_76587_i();

	/** getHeightmap */
	Heightmap func_217303_b(Heightmap.Type type);

	/** getBiomes */
	BiomeContainer func_225549_i_();

	/** getStatus */
	ChunkStatus func_201589_g();

	/** setModified: the chunk must be saved */
	void func_177427_f(boolean modified);

	/** getStructureStarts */
	Map<Structure<?>, StructureStart<?>> func_201609_c();

	/** getTopBlockY: local coordinates */
	default int func_201576_a(Heightmap.Type type, int x, int z) {
		return func_217303_b(type).func_202273_a(x & 15, z & 15) - 1;
	}
}
