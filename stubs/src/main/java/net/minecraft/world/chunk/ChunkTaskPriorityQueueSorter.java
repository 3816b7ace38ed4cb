// Stand-in for Minecraft's ChunkTaskPriorityQueueSorter: its task entry type.
package net.minecraft.world.chunk;

public class ChunkTaskPriorityQueueSorter {
	public static final class RunnableEntry {
		final Runnable task;
		final long pos;

		public RunnableEntry(Runnable task, long pos) {
			this.task = task;
			this.pos = pos;
		}

		public Runnable task() {
			return task;
		}
	}
}
