/*
 * Forge events about the task list as a whole. Removed carries the task object and Cleared carries
 * nothing; GenTaskStorage posts both. Stopped carries only the id of one stopped task, and
 * StoppedAll marks every task stopping.
 */
package velrifen.common.base;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

import velrifen.common.generator.tasks.ITask;

public class PregenTaskEvent extends Event {

	public static class Removed extends PregenTaskEvent {
		ITask task;

		public Removed(ITask task) {
			this.task = task;
		}

		public ITask getTask() {
			return this.task;
		}
	}

	public static class Cleared extends PregenTaskEvent {}

	public static class StoppedAll extends PregenTaskEvent {}

	public static class Stopped extends PregenTaskEvent {
		UUID taskId;

		public Stopped(UUID taskId) {
			this.taskId = taskId;
		}

		public UUID getTaskId() {
			return this.taskId;
		}
	}
}
