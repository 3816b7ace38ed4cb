// Stand-in for Minecraft's ChainedChunkStatusListener: hands status changes to another listener through an executor.
package net.minecraft.world.chunk.listener;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkStatus;

/**
 * Unlike Minecraft's class, this stub lacks the start and stop forwarding.
 */
public class ChainedChunkStatusListener implements IChunkStatusListener {
	private final IChunkStatusListener delegate;
	private final Executor executor;

	public ChainedChunkStatusListener(IChunkStatusListener delegate, Executor executor) {
		this.delegate = delegate;
		this.executor = executor;
	}

	@Override
	public void func_219508_a(ChunkPos pos, @Nullable ChunkStatus status) {
		executor.execute(() -> delegate.func_219508_a(pos, status));
	}
}
