// Stand-in for JourneyMap's ChunkMD: a chunk with its metadata.
package journeymap.client.model;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;

public class ChunkMD {
	private final Chunk chunk;

	public ChunkMD(Chunk chunk, boolean forceRender) {
		this.chunk = chunk;
	}

	public ChunkPos getCoord() {
		return chunk.func_76632_l();
	}
}
