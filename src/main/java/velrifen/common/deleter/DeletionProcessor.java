/*
 * Drives one chunk deletion task through preparation and then execution on server ticks.
 * prepaireTask stores a progress tracker, which onTickStart reports every 20th tick. startTask is
 * accepted only while preparing; it swaps in a ChunkDeleter and clears the counters. Each
 * onTickStop then pops and updates regions until the timer reaches 50, adds up their removed and
 * skipped counts, posts a status line every 20th tick and finishes the task once the queue is
 * empty. Active time survives pauses because each running span is added to the task.
 */
package velrifen.common.deleter;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TextFormatting;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.base.api.TextUtil;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkLogger;
import velrifen.common.manager.IProcess;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.misc.DeltaTimer;
import velrifen.common.utils.misc.IntCounter;

public class DeletionProcessor implements IProcess<ChunkDeleter, IDeletionTask> {

	/**
	 * prepairing is true from prepaireTask until startTask or stopTask; unpaused is false only
	 * between pauseTask and resumeTask.
	 */
	boolean prepairing = true;
	boolean unpaused = true;

	long chunksDeleted = 0;
	long chunksFailed = 0;

	IDeletionTask task;
	String taskName;
	ChunkDeleter deleter;

	DeltaTimer timer = new DeltaTimer();
	IntCounter deletionSpeed = new IntCounter(2000);

	PrepareProgress progress = null;

	/**
	 * Shared by the preparation report in onTickStart and the status report in onTickStop.
	 * startTask resets it to 0.
	 */
	int ticker = 0;

	Instant start;

	public DeletionProcessor() {
	}

	@Override
	public void prepaireTask(PrepareProgress progress, String taskName) {
		this.progress = progress;
		this.taskName = taskName;
		this.prepairing = true;
	}

	@Override
	public boolean startTask(IDeletionTask task, ChunkDeleter deleter) {
		// A task starts only after prepaireTask. Clearing prepairing then makes any second start
		// return false.
		if (deleter == null || task == null || !prepairing) return false;
		this.deleter = deleter;
		this.task = task;
		this.chunksDeleted = 0;
		this.chunksFailed = 0;
		this.ticker = 0;

		this.start = Instant.now();
		this.timer.reset();
		this.deletionSpeed.clear();

		this.unpaused = true;
		this.prepairing = false;
		this.progress = null;
		return true;
	}

	@Override
	public boolean isBlockingRetrogen() {
		return false;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public UUID getTaskId() {
		return task == null ? null : task.getTaskId();
	}

	@Override
	public boolean isMultithreaded() {
		return false;
	}

	@Override
	public boolean isRunning() {
		return unpaused;
	}

	@Override
	public void pauseTask() {
		if (!unpaused) return;
		if (task != null) {
			// The span since start or the last resume goes into the task, so getWorkTime does not
			// count it again while paused.
			task.addActiveTime(Duration.between(start, Instant.now()).toMillis());
		}
		unpaused = false;
	}

	@Override
	public void resumeTask() {
		if (unpaused) return;
		unpaused = true;
		start = Instant.now();
	}

	@Override
	public void stopTask() {
		// interrupt empties the deleter's queue, and a preparation still in progress is
		// interrupted too.
		TaskStorage.getDeletionStorage().stopTask(getTaskName());
		if (deleter != null) {
			deleter.interrupt();
			deleter = null;
		}
		task = null;
		prepairing = false;

		if (progress != null) {
			progress.interruptTask();
			progress = null;
		}
	}

	@Override
	public void onTickStart() {
		if (progress != null && ticker++ % 20 == 0) {
			long value = progress.getValue();
			long max = progress.getMax();
			// Percentage of preparation done; 250 of 1000 gives 25.0.
			double progress = (double) value / max * 100.0D;
			ServerManager.INSTANCE.listen(TextUtil.translate("process.chunk_pregen.prepare", NUMBERS.format(value), NUMBERS.format(max), ItemStack.field_111284_a.format(progress)).func_240699_a_(TextFormatting.AQUA));
		}
	}

	@Override
	public void onTickStop(boolean paused) {
		if (paused || deleter == null || !unpaused) return;

		// When timer.getAverage() is above 10 the tick does no deletion work, and start and finish
		// are called back to back.
		if (timer.getAverage() > 10) {
			timer.start();
			timer.finish();
			return;
		}
		// start must run before entries are popped, because it closes the cached region files that
		// update moves and rewrites.
		deleter.start();
		timer.start();
		// A region is only checked against the timer after it finishes, so a tick can run past 50
		// by the time one region takes.
		while (timer.getDeltaTime() < 50) {
			ChunkDeleter.DeleterEntry entry = deleter.getNextTask();
			if (entry == null) {
				break;
			}
			entry.update();
			chunksDeleted += entry.getRemoved();
			chunksFailed += entry.getSkipped();
		}
		deletionSpeed.setNewValue(chunksDeleted + chunksFailed);

		if (unpaused && ticker++ % 20 == 0) {
			IFormattableTextComponent text = TextUtil.translate("process.chunk_pregen.stuck.split").func_230531_f_();
			text.func_230529_a_(ChunkLogger.wrap(TextUtil.translate("task.chunk_pregen.name", getTaskName()).func_240699_a_(TextFormatting.RED))).func_230529_a_(TextUtil.translate("process.chunk_pregen.stuck.split"));
			text.func_230529_a_(ChunkLogger.wrap(TextUtil.translate("task.chunk_pregen.dimension", TextUtil.dimension(deleter.getType())).func_240699_a_(TextFormatting.GREEN))).func_230529_a_(TextUtil.translate("process.chunk_pregen.stuck.split"));
			text.func_230529_a_(ChunkLogger.wrap(TextUtil.translate("deleter.chunk_pregen.progress", NUMBERS.format(chunksDeleted), NUMBERS.format(chunksFailed), NUMBERS.format(deleter.getTotal())).func_240699_a_(TextFormatting.BLUE))).func_230529_a_(TextUtil.translate("process.chunk_pregen.stuck.split"));
			text.func_230529_a_(ChunkLogger.wrap(TextUtil.ram().func_240699_a_(TextFormatting.LIGHT_PURPLE)));
			ServerManager.INSTANCE.listen(text);
		}

		if (deleter.isDone()) {
			onTaskFinished();
		}
	}

	protected void onTaskFinished() {
		// getTime reads the task's active time, and task.dimension() is read before task is set to
		// null, so this order must stay.
		ServerManager.INSTANCE.listen(TextUtil.translate("deleter.chunk_pregen.finish", getTime(), deleter.getTotal()));
		deleter = null;
		TaskStorage.getDeletionStorage().removeTask(getTaskName());
		ServerManager.INSTANCE.onTaskFinished(task.dimension());
		this.task = null;
	}

	protected Duration getWorkTime() {
		// The arguments are reversed, so abs() makes the span positive. While paused, pauseTask
		// already added the span to the task.
		Duration duration = unpaused ? Duration.between(Instant.now(), start).abs() : Duration.ZERO;
		return task == null ? duration : duration.plusMillis(task.getActiveTime());
	}

	protected String getTime() {
		return DurationFormatUtils.formatDuration(getWorkTime().toMillis(), "HH:mm:ss");
	}

	@Override
	public long getExpectedTime() {
		if (this.deleter == null) return 0;
		float value = deletionSpeed.getTotalValue();
		if (value <= 0) {
			return 0L;
		}
		// Remaining chunks are divided by deletionSpeed's total, truncated to long, then
		// multiplied by 50. With 10,000 total, 4,000 done and a total of 120: 6,000 / 120 = 50,
		// giving 2,500.
		return (long) ((deleter.getTotal() - (chunksDeleted + chunksFailed)) / value) * 50L;
	}

	@Override
	public byte getClientDataId() {
		return 2;
	}

	@Override
	public void sendClientData(PacketBuffer buffer) {
		// A preparing flag, the task name and three memory figures come first. They are followed
		// by either two progress longs or a running flag and four longs, so a reader must branch
		// on that flag.
		buffer.writeBoolean(prepairing || task == null);
		buffer.func_180714_a(taskName);
		Runtime runtime = Runtime.getRuntime();
		buffer.writeLong(runtime.totalMemory());
		buffer.writeLong(runtime.maxMemory());
		buffer.writeLong(runtime.freeMemory());
		if (prepairing || task == null) {
			buffer.writeLong(progress == null ? 0L : progress.getValue());
			buffer.writeLong(progress == null ? 0L : progress.getMax());
		} else {
			buffer.writeBoolean(unpaused);
			buffer.writeLong(getWorkTime().toMillis());
			buffer.writeLong(deleter.getTotal());
			buffer.writeLong(chunksDeleted);
			buffer.writeLong(chunksFailed);
		}
	}
}
