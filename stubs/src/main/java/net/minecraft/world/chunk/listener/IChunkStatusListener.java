// Stand-in for Minecraft's IChunkStatusListener: told of chunk status changes.
package net.minecraft.world.chunk.listener;

import javax.annotation.Nullable;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkStatus;

public interface IChunkStatusListener {
	/** statusChanged */
	void func_219508_a(ChunkPos pos, @Nullable ChunkStatus status);
}
