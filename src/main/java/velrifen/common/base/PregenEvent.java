/*
 * Base Forge event carrying the server world, task name and task UUID of a pregeneration run.
 * Check lets a handler supply a predicate over packed chunk positions; it stays null unless a
 * handler sets one. Generated additionally carries the chunk that was produced.
 */
package velrifen.common.base;

import java.util.UUID;
import java.util.function.LongPredicate;

import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.eventbus.api.Event;

public class PregenEvent extends Event {

	final ServerWorld	world;
	final String		taskName;
	final UUID			taskId;

	public PregenEvent(ServerWorld world, String taskName, UUID taskId) {
		this.world = world;
		this.taskName = taskName;
		this.taskId = taskId;
	}

	public ServerWorld getWorld() {
		return this.world;
	}

	public UUID getTaskId() {
		return this.taskId;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public static class Check extends PregenEvent {

		/**
		 * Tests a chunk position packed into a long; whoever posts the event reads it back through
		 * getPredicate after handlers run.
		 */
		LongPredicate chunkPosPredicate;

		public Check(ServerWorld world, String taskName, UUID id) {
			super(world, taskName, id);
		}

		public void setPredicate(LongPredicate chunkPosPredicate) {
			this.chunkPosPredicate = chunkPosPredicate;
		}

		public LongPredicate getPredicate() {
			return this.chunkPosPredicate;
		}

	}

	public static class Generated extends PregenEvent {

		final IChunk chunk;

		public Generated(ServerWorld world, String taskName, UUID id, IChunk chunk) {
			super(world, taskName, id);
			this.chunk = chunk;
		}

		public IChunk getChunk() {
			return this.chunk;
		}

	}
}
