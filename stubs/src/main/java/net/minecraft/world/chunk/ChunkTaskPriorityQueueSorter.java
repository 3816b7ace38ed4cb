// Stand-in for Minecraft's ChunkTaskPriorityQueueSorter: its task entry type, and the "release chunk" entry.
package net.minecraft.world.chunk;

public class ChunkTaskPriorityQueueSorter {
	/** createReleaseMessage: runs the task and lets go of the chunk's place in the queue (all its tasks with clear) */
	public static RunnableEntry func_219073_a(Runnable task, long pos, boolean clear) {
		return new RunnableEntry(task, pos, clear);
	}

	public static final class RunnableEntry {
		final Runnable task;
		final long pos;
		final boolean clear;

		public RunnableEntry(Runnable task, long pos, boolean clear) {
			this.task = task;
			this.pos = pos;
			this.clear = clear;
		}

		public Runnable task() {
			return task;
		}
	}
}
