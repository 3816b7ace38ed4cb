/*
 * Defines the contract for a per-dimension background process. The process is prepared with a
 * shared progress tracker and started with a task plus its instance. It can then be paused,
 * resumed or stopped, is driven by tick start and stop hooks, and is sent to clients as an id byte
 * plus a payload.
 */
package velrifen.common.manager;

import java.text.DecimalFormat;
import java.util.UUID;

import net.minecraft.network.PacketBuffer;

import velrifen.base.api.TextUtil;
import velrifen.common.base.IBaseTask;
import velrifen.common.base.IInteruptable;

public interface IProcess<V extends IInteruptable, K extends IBaseTask<V>> {
	DecimalFormat NUMBERS = TextUtil.NUMBERS;
	DecimalFormat FLOATING_NUMBERS = TextUtil.FLOATING_NUMBERS;

	void prepaireTask(final PrepareProgress progress, String label);

	boolean startTask(K task, V instance);

	void pauseTask();

	void resumeTask();

	void stopTask();

	String getTaskName();

	UUID getTaskId();

	boolean isRunning();

	void onTickStart();

	void onTickStop(boolean paused);

	boolean isMultithreaded();

	boolean isBlockingRetrogen();

	long getExpectedTime();

	byte getClientDataId();

	void sendClientData(PacketBuffer buffer);

	/**
	 * Mutable progress counter handed to prepaireTask. Calling interruptTask makes isAlive return
	 * false, so the preparation code can check it and stop early.
	 */
	class PrepareProgress {
		long value;
		long max;
		boolean alive = true;

		public long getValue() {
			return value;
		}

		public long getMax() {
			return max;
		}

		public void interruptTask() {
			this.alive = false;
		}

		public boolean isAlive() {
			return alive;
		}

		public void setMax(long max) {
			this.max = max;
		}

		public void growMax(long max) {
			this.max += max;
		}

		public void setValue(long value) {
			this.value = value;
		}

		public void growValue(int value) {
			this.value += value;
		}
	}
}
