// Stand-in for Minecraft's TrackingChunkStatusListener: remembers the status of each chunk around the spawn while tracking.
package net.minecraft.world.chunk.listener;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkStatus;

public class TrackingChunkStatusListener implements IChunkStatusListener {
	private final Long2ObjectOpenHashMap<ChunkStatus> statuses = new Long2ObjectOpenHashMap<>();
	private boolean tracking;

	/** the radius of the spawn area, in chunks */
	public TrackingChunkStatusListener(int radius) {
	}

	/** startTracking */
	public void func_219521_a() {
		this.tracking = true;
		statuses.clear();
	}

	@Override
	public synchronized void func_219508_a(ChunkPos pos, @Nullable ChunkStatus status) {
		if (!tracking)
			return;
		if (status == null)
			statuses.remove(pos.func_201841_a());
		else
			statuses.put(pos.func_201841_a(), status);
	}
}
