// Stand-in for Minecraft's ServerWorldLightManager: the server's light engine, running queued light work in batches.
package net.minecraft.world.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.lighting.WorldLightManager;

public class ServerWorldLightManager extends WorldLightManager {
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final LongSet retained = new LongOpenHashSet();
	private volatile int taskPerBatch = 5;

	/** setTaskPerBatch */
	public void func_215598_a(int taskPerBatch) {
		this.taskPerBatch = taskPerBatch;
	}

	/** tryScheduleUpdate: runs up to one batch of the queued light work */
	public void func_215588_z_() {
		Runnable task;
		// Runs the work on the calling thread, where Minecraft hands it to its light executor.
		for (int i = 0; i < taskPerBatch && (task = tasks.poll()) != null; i++)
			task.run();
	}

	/** retainData: whether the light data of a chunk is kept while it is not loaded */
	public synchronized void func_223115_b(ChunkPos pos, boolean retain) {
		if (retain)
			retained.add(pos.func_201841_a());
		else
			retained.remove(pos.func_201841_a());
	}
}
