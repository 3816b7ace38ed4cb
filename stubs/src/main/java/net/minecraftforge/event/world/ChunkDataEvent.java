// Stand-in for Forge's ChunkDataEvent: posted when a chunk's data is written to disk.
package net.minecraftforge.event.world;

import net.minecraft.world.IWorld;
import net.minecraft.world.chunk.IChunk;

public class ChunkDataEvent extends ChunkEvent {
	public ChunkDataEvent(IChunk chunk, IWorld world) {
		super(chunk, world);
	}

	public static class Save extends ChunkDataEvent {
		public Save(IChunk chunk, IWorld world) {
			super(chunk, world);
		}
	}
}
