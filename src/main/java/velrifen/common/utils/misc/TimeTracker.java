package velrifen.common.utils.misc;

/**
 * Times the span between start and finish in nanoseconds and averages the last spans, at most the
 * window size.
 */
public class TimeTracker {
	final long[] samples;
	int index;
	int taken;
	long startTime;
	long last;
	
	/**
	 * Window must be at least 1, or the modulo in finish divides by zero.
	 */
	public TimeTracker(int window) {
		this.samples = new long[window];
	}
	
	public void start() {
		this.startTime = System.nanoTime();
	}
	
	public void finish() {
		// nanoTime does not follow wall clock changes, so a clock adjustment cannot make a span
		// negative.
		this.last = System.nanoTime() - this.startTime;
		this.samples[this.index] = this.last;
		this.index = (this.index + 1) % this.samples.length;
		this.taken = Math.min(this.taken + 1, this.samples.length);
	}
	
	public long getLastValue() {
		return this.last;
	}
	
	public long getAverage() {
		// Until the ring wraps, only slots 0 to taken-1 have been written, so only those are
		// averaged.
		if(this.taken == 0) return 0L;
		long sum = 0;
		for(int i = 0; i < this.taken; i++) {
			sum += this.samples[i];
		}
		return sum / this.taken;
	}
}
