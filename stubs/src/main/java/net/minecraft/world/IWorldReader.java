// Stand-in for Minecraft's IWorldReader.
package net.minecraft.world;

import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;

public interface IWorldReader extends IBlockReader {
	/** getChunk: the chunk at least at the status, or null when not loaded and not required */
	IChunk func_217353_a(int x, int z, ChunkStatus status, boolean require);
}
