// Stand-in for Minecraft's ChunkTaskPriorityQueue: only its level count and constructor; the mod's subclass keeps its own queue.
package net.minecraft.world.chunk;

public class ChunkTaskPriorityQueue<T> {
	/** LEVEL_COUNT */
	public static final int field_219419_a = 33 + ChunkStatus.func_222600_b() + 2;

	public ChunkTaskPriorityQueue(String name, int maxTasks) {
	}
}
