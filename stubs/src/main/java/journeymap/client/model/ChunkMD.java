// Stand-in for JourneyMap's ChunkMD: a chunk with its metadata.
package journeymap.client.model;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;

public class ChunkMD {
	private final Chunk chunk;
	private final boolean forceRender;

	public ChunkMD(Chunk chunk, boolean forceRender) {
		this.chunk = chunk;
		this.forceRender = forceRender;
	}

	public ChunkPos getCoord() {
		return chunk.func_76632_l();
	}

	public Chunk getChunk() {
		return chunk;
	}
}
