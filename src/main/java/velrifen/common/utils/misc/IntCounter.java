package velrifen.common.utils.misc;

import java.util.Arrays;

/**
 * Speed meter over a growing total: each tick gives the new total, and the counter keeps how much
 * it grew in each of the last ticks, at most the window size.
 */
public class IntCounter {
	final long[] deltas;
	int index;
	int taken;
	long total;
	long lastValue;
	boolean started;
	
	/**
	 * After the first counted tick the window must hold at least one slot, or the modulo in
	 * setNewValue divides by zero.
	 */
	public IntCounter(int window) {
		this.deltas = new long[window];
	}
	
	public void clear() {
		this.index = 0;
		this.taken = 0;
		this.total = 0;
		this.lastValue = 0;
		this.started = false;
		Arrays.fill(this.deltas, 0L);
	}
	
	/**
	 * The first value after a clear only sets the base, so a resumed task does not count what it
	 * did before as one tick.
	 */
	public void setNewValue(long value) {
		if(started) {
			// A total that goes down gives a negative delta, which lowers the average.
			long delta = value - this.lastValue;
			// Keeps total equal to the sum of the window without re-adding it: the delta being
			// overwritten leaves as the new one enters. Window 2 with values 10, 13, 20, 22:
			// deltas 3 and 7 give a total of 10, then 2 replaces 3 and the total becomes 9.
			this.total += delta - this.deltas[this.index];
			this.deltas[this.index] = delta;
			this.index = (this.index + 1) % this.deltas.length;
			this.taken = Math.min(this.taken + 1, this.deltas.length);
		}
		this.started = true;
		this.lastValue = value;
	}
	
	public boolean isFull() {
		return this.taken >= this.deltas.length;
	}
	
	/**
	 * The last total given.
	 */
	public long getLastValue() {
		return this.lastValue;
	}
	
	/**
	 * Growth per tick over the ticks in the window; 0 before two values were given.
	 */
	public float getTotalValue() {
		return this.taken == 0 ? 0F : (float)this.total / this.taken;
	}
}
