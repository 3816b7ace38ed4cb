// Stand-in for Minecraft's TicketManager: the chunk tickets of a dimension.
package net.minecraft.world.server;

import java.util.concurrent.Executor;

import velrifen.base.mixins.common.storage.TicketManagerMixin;

import net.minecraft.util.concurrent.ITaskExecutor;
import net.minecraft.world.chunk.ChunkTaskPriorityQueueSorter;

public class TicketManager implements TicketManagerMixin {
	private final ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> ticketThrottlerReleaser;

	public TicketManager(Executor executor) {
		this.ticketThrottlerReleaser = entry -> executor.execute(entry.task());
	}

	@Override
	public ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> getLightTasks() {
		return ticketThrottlerReleaser;
	}
}
