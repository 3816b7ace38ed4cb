// Stand-in for Minecraft's WorldGenRegion: a square of chunks around one, that features are placed into.
package net.minecraft.world.gen;

import java.util.List;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ServerWorld;

public class WorldGenRegion implements ISeedReader {
	private final ServerWorld world;
	private final Long2ObjectOpenHashMap<IChunk> chunks = new Long2ObjectOpenHashMap<>();
	private final ChunkPos center;

	public WorldGenRegion(ServerWorld world, List<IChunk> chunks) {
		this.world = world;
		for (IChunk chunk : chunks)
			this.chunks.put(chunk.func_76632_l().func_201841_a(), chunk);
		this.center = chunks.get(chunks.size() / 2).func_76632_l();
	}

	@Override
	public IChunk func_217353_a(int x, int z, ChunkStatus status, boolean require) {
		// The status is ignored here. Minecraft returns null, or throws, when the chunk has not
		// reached that status.
		IChunk chunk = chunks.get(ChunkPos.func_77272_a(x, z));
		if (chunk == null && require)
			throw new IllegalStateException("Requested chunk outside the region of " + center + " in " + world.func_234923_W_() + ": " + x + ", " + z);
		return chunk;
	}

	@Override
	public BlockState func_180495_p(BlockPos pos) {
		IChunk chunk = func_217353_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4, ChunkStatus.field_223226_a_, false);
		// Outside the region this gives air, where Minecraft throws.
		return chunk == null ? Blocks.field_150350_a.func_176223_P() : chunk.func_180495_p(pos);
	}

	@Override
	public boolean func_201670_d() {
		return false;
	}
}
