// Stand-in for Minecraft's IChunk: a chunk at any status.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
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

	/** setBlockState: world coordinates, into the sections, keeping the heightmaps in step; the old state, or null when unchanged */
	default BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving) {
		int x = pos.func_177958_n() & 15, y = pos.func_177956_o(), z = pos.func_177952_p() & 15;
		ChunkSection[] sections = func_76587_i();
		if (y < 0 || y >= 256)
			return null;
		if (sections[y >> 4] == null) {
			if (state.func_196958_f())
				return null;
			sections[y >> 4] = new ChunkSection(y >> 4 << 4);
		}
		BlockState old = sections[y >> 4].func_177484_a(x, y & 15, z, state);
		if (old == state)
			return null;
		for (Heightmap.Type type : Heightmap.Type.values()) {
			Heightmap heightmap = func_217303_b(type);
			int height = heightmap.func_202273_a(x, z);
			if (Heightmap.isOpaque(type, state) && y >= height)
				heightmap.func_202272_a(x, z, y + 1);
			else if (!Heightmap.isOpaque(type, state) && y == height - 1)
				heightmap.func_202272_a(x, z, Heightmap.scanDown(this, type, pos.func_177958_n(), y - 1, pos.func_177952_p()));
		}
		func_177427_f(true);
		return old;
	}

	/** whether the chunk changed since it was last saved */
	default boolean isModified() {
		return true;
	}

	/** the stand-in's structure references: for each structure, the packed positions of the chunks whose starts reach into this chunk */
	default Map<Structure<?>, LongSet> getStructureReferences() {
		// A new map every call here, so entries put in it are lost; in Minecraft each chunk class
		// keeps its own.
		return new HashMap<>();
	}

	/** the ticks players spent near the chunk */
	default long getInhabitedTime() {
		return 0L;
	}

	default void setInhabitedTime(long time) {
	}
}
