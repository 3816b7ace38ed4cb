package velrifen.common.utils.misc;

/**
 * Counts per sample and averages over the last samples taken, at most the window size.
 */
public class AverageCounter {
	final int[] samples;
	int index;
	int taken;
	int current;
	int last;
	
	public AverageCounter(int window) {
		// A window of at least 1 is needed, or onFinished fails on the first sample.
		this.samples = new int[window];
	}
	
	public void addOne() {
		this.current++;
	}
	
	public void addMore(int amount) {
		this.current += amount;
	}
	
	/**
	 * Closes the open sample into the window and starts a new one.
	 */
	public void onFinished() {
		this.samples[this.index] = this.current;
		// The index wraps: with a window of 4, the fifth sample overwrites the first.
		this.index = (this.index + 1) % this.samples.length;
		this.taken = Math.min(this.taken + 1, this.samples.length);
		this.last = this.current;
		this.current = 0;
	}
	
	public int getLast() {
		return this.last;
	}
	
	/**
	 * Mean of the samples taken so far; 0 before the first.
	 */
	public int getAverage() {
		if(this.taken == 0) return 0;
		long sum = 0;
		for(int i = 0; i < this.taken; i++) {
			sum += this.samples[i];
		}
		// Integer division rounds down: samples 3 and 4 give 3.
		return (int)(sum / this.taken);
	}
}
