/*
 * Each overridden IChunk method forwards to the wrapped Chunk and returns its result unchanged, so
 * code written against IChunk reaches the sections, heightmaps, biomes, status and structure
 * starts of the loaded chunk.
 */
package velrifen.common.utils.misc;

import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;

/**
 * Shows a loaded full chunk as a chunk of a generation region, so features can be placed into it
 * again; every read and write goes to the chunk itself.
 */
public class ChunkWrapper implements IChunk {
	/**
	 * The wrapper's only state; nothing is cached, so changes made through either object are seen
	 * by the other.
	 */
	final Chunk chunk;
	
	public ChunkWrapper(Chunk chunk) {
		this.chunk = chunk;
	}
	
	@Override
	public BlockState func_180495_p(BlockPos pos) {
		return chunk.func_180495_p(pos);
	}
	
	@Override
	public ChunkPos func_76632_l() {
		return chunk.func_76632_l();
	}
	
	@Override
	public ChunkSection[] func_76587_i() {
		// Returns whatever array the chunk returns, so writes into those sections reach the chunk.
		return chunk.func_76587_i();
	}
	
	@Override
	public Heightmap func_217303_b(Heightmap.Type type) {
		return chunk.func_217303_b(type);
	}
	
	@Override
	public BiomeContainer func_225549_i_() {
		return chunk.func_225549_i_();
	}
	
	@Override
	public ChunkStatus func_201589_g() {
		return chunk.func_201589_g();
	}
	
	@Override
	public void func_177427_f(boolean modified) {
		// Sets the modified flag on the wrapped chunk itself.
		chunk.func_177427_f(modified);
	}
	
	@Override
	public Map<Structure<?>, StructureStart<?>> func_201609_c() {
		// Gives the chunk's own map of structure starts.
		return chunk.func_201609_c();
	}
}
