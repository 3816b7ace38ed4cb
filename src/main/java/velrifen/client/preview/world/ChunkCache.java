package velrifen.client.preview.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongConsumer;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.block.BlockState;
import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.Direction;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;

import velrifen.client.preview.PreviewScreen;
import velrifen.client.preview.data.ChunkData;

/**
 * Intake of generated chunks. Each chunk is read into ChunkData as it arrives (on the server
 * thread), and chunks whose lighting is not done yet are held until it is.
 */
public class ChunkCache {
	
	final boolean hasCeiling;
	final boolean hasSkyLight;
	/**
	 * Filled on the server thread and drained on the client thread.
	 */
	Queue<ChunkData> generated = new ConcurrentLinkedQueue<>();
	/**
	 * Iteration must hold this map's lock, as collect does.
	 */
	Long2ObjectMap<IChunk> lighting = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
	
	public ChunkCache(boolean hasCeiling, boolean hasSkyLight) {
		this.hasCeiling = hasCeiling;
		this.hasSkyLight = hasSkyLight;
	}
	
	/**
	 * Server thread: reads heights, colours, biomes and the slime flag right away.
	 */
	public void addChunk(IChunk chunk, long seed) {
		ChunkPos pos = chunk.func_76632_l();
		int chunkX = pos.field_77276_a, chunkZ = pos.field_77275_b;
		int[] heights = new int[256];
		int[] colors = new int[256];
		BlockPos.Mutable mutable = new BlockPos.Mutable();
		Heightmap surface = chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE);
		for(int z = 0; z < 16; z++) {
			for(int x = 0; x < 16; x++) {
				int index = z * 16 + x;
				int top = surface.func_202273_a(x, z);
				// Under a ceiling the surface top is the roof, so the floor below it is searched.
				int y = this.hasCeiling ? findFloor(chunk, mutable, chunkX * 16 + x, chunkZ * 16 + z, top) : top;
				heights[index] = y;
				// Samples the block just below the height, where the surface block is.
				BlockState state = chunk.func_180495_p(mutable.func_181079_c(chunkX * 16 + x, y - 1, chunkZ * 16 + z));
				MaterialColor color = state.func_196958_f() ? null : state.func_185904_a().func_151565_r();
				// 0 stays transparent in the texture: air, no material colour, or colour index 0.
				colors[index] = color == null || color.field_76290_q == 0 ? 0 : color.func_151643_b(0);
			}
		}
		if(this.hasSkyLight) {
			// Relief shading as on a map lit from the north: a column higher than its northern
			// neighbour is brighter, a lower one darker.
			for(int index = 16; index < 256; index++) {
				int difference = heights[index] - heights[index - 16];
				if(colors[index] == 0 || difference == 0) continue;
				colors[index] = difference > 0 ? ChunkData.brighter(colors[index], 0.8F) : ChunkData.darker(colors[index], 0.8F);
			}
		}
		int[] biomes = new int[16];
		// -1 marks no biome. All cells keep it when there is no container or no registry.
		Arrays.fill(biomes, -1);
		BiomeContainer container = chunk.func_225549_i_();
		if(container != null && PreviewScreen.REGISTRY != null) {
			for(int cell = 0; cell < 16; cell++) {
				// One biome per 4x4 cell, sampled at sea level (y 64 is cell 16).
				Biome biome = container.func_225526_b_((chunkX << 2) + (cell & 3), 16, (chunkZ << 2) + (cell >> 2));
				// Ids of the preview server's registry, looked up again in ChunkData.getBiome.
				biomes[cell] = biome == null ? -1 : PreviewScreen.REGISTRY.func_148757_b(biome);
			}
		}
		// Depends only on chunk position and seed, so the same seed always gives the same flag.
		boolean slime = SharedSeedRandom.func_205190_a(chunkX, chunkZ, seed, 987234911L).nextInt(10) == 0;
		boolean done = isLit(chunk);
		// Held chunks are checked again on each collect until they are lit.
		if(!done) this.lighting.put(ChunkPos.func_77272_a(chunkX, chunkZ), chunk);
		this.generated.add(new ChunkData(chunkX, chunkZ, heights, colors, biomes, slime, done));
	}
	
	/**
	 * Client thread: hands over new chunks, and the positions of held chunks whose lighting has
	 * finished since.
	 */
	public void collect(Consumer<ChunkData> newChunks, LongConsumer litChunks) {
		// Drains until empty, including chunks added while draining.
		for(ChunkData data = this.generated.poll(); data != null; data = this.generated.poll()) {
			newChunks.accept(data);
		}
		synchronized(this.lighting) {
			for(ObjectIterator<Long2ObjectMap.Entry<IChunk>> iterator = Long2ObjectMaps.fastIterator(this.lighting); iterator.hasNext();) {
				Long2ObjectMap.Entry<IChunk> entry = iterator.next();
				if(!isLit(entry.getValue())) continue;
				litChunks.accept(entry.getLongKey());
				// Removed once reported, so each position is reported once.
				iterator.remove();
			}
		}
	}
	
	public void clear() {
		this.generated.clear();
		this.lighting.clear();
	}
	
	/**
	 * No chunk is waiting to be taken over or for its lighting.
	 */
	public boolean isFullyFinished() {
		// The two checks are separate, not one atomic test.
		return this.generated.isEmpty() && this.lighting.isEmpty();
	}
	
	public int getChunksToLight() {
		return this.lighting.size();
	}
	
	private static boolean isLit(IChunk chunk) {
		return chunk.func_201589_g().func_209003_a(ChunkStatus.field_222614_j);
	}
	
	/**
	 * Under a ceiling: scans down from the top through the roof to the first open space, and
	 * returns the height above the ground beneath it. A column without open space keeps top.
	 */
	private static int findFloor(IChunk chunk, BlockPos.Mutable pos, int x, int z, int top) {
		boolean open = false;
		// The scan stops above y 0; y 0 is never checked.
		for(pos.func_181079_c(x, top - 1, z); pos.func_177956_o() > 0; pos.func_189536_c(Direction.DOWN)) {
			if(chunk.func_180495_p(pos).func_196958_f()) open = true;
			else if(open) return pos.func_177956_o() + 1;
		}
		// Open space reaching the bottom gives 0.
		return open ? 0 : top;
	}
}
