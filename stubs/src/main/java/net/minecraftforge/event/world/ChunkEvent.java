// Stand-in for Forge's ChunkEvent: posted about a chunk of a world, e.g. when it is loaded.
package net.minecraftforge.event.world;

import net.minecraft.world.IWorld;
import net.minecraft.world.chunk.IChunk;

public class ChunkEvent extends WorldEvent {
	private final IChunk chunk;

	public ChunkEvent(IChunk chunk, IWorld world) {
		super(world);
		this.chunk = chunk;
	}

	public IChunk getChunk() {
		return chunk;
	}

	public static class Load extends ChunkEvent {
		public Load(IChunk chunk, IWorld world) {
			super(chunk, world);
		}
	}
}
