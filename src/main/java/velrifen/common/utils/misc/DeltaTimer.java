package velrifen.common.utils.misc;

/**
 * Times spans from start to finish in milliseconds and averages the last ones.
 */
public class DeltaTimer {
	/**
	 * Ring of the last 20 spans; each finish overwrites the oldest slot.
	 */
	final long[] samples = new long[20];
	int index;
	int taken;
	long startTime;
	
	public void reset() {
		this.index = 0;
		this.taken = 0;
		this.startTime = 0;
	}
	
	public void start() {
		this.startTime = System.currentTimeMillis();
	}
	
	public void finish() {
		this.samples[this.index] = getDeltaTime();
		this.index = (this.index + 1) % this.samples.length;
		this.taken = Math.min(this.taken + 1, this.samples.length);
	}
	
	/**
	 * Milliseconds since start.
	 */
	public long getDeltaTime() {
		// Before the first start, startTime is 0, so this returns the current epoch milliseconds.
		return System.currentTimeMillis() - this.startTime;
	}
	
	/**
	 * Mean of the finished spans in milliseconds; 0 before the first.
	 */
	public long getAverage() {
		if(this.taken == 0) return 0L;
		long sum = 0;
		// Index and taken both start at 0, so until the ring wraps the written slots are exactly 0
		// to taken-1; after that taken stays at 20 and all slots count.
		for(int i = 0; i < this.taken; i++) {
			sum += this.samples[i];
		}
		return sum / this.taken;
	}
}
