/*
 * Moves a long from its current value toward a target along a quadratic ease-in-out curve, one
 * tick() at a time. set and add restart the curve from the present value, so changing the target
 * mid-way continues smoothly. forceFinish jumps straight to the target.
 */
package velrifen.common.utils.misc;

/**
 * Eases a long value towards its target over several ticks.
 */
public class LongEaser {
	boolean done=true;
	long target,startValue,value;
	double progress=0;
	
	public LongEaser(long startValue) {
		this.value=startValue;
		this.target=startValue;
	}
	
	public long get() {
		return value;
	}
	
	public long getTarget() {
		return target;
	}
	
	public void forceFinish() {
		this.value=target;
		done=true;
		progress=0;
	}
	
	public void set(long value) {
		if(this.target==value)return;
		this.target=value;
		startValue=this.value;
		progress=0;
		done=false;
	}
	
	public void add(long value) {
		if(value==0)return;
		this.target+=value;
		startValue=this.value;
		progress=0;
		done=false;
	}
	
	public void tick(float partialTime) {
		if(done)return;
		else if(progress>=1) {
			done=true;
			value=target;
			return;
		}
		// At a partialTime of 1, progress first exceeds 1 after 14 ticks (14 × 0.075 = 1.05). The
		// value snaps to the target on the following tick.
		progress+=partialTime*0.075D;
		value=(long) (startValue + (target - startValue) * ease(progress));
	}
	
	private double ease(double n) {
		double m=1-n;
	    // In the second half this reduces to 1 − 2m². For example, n = 0.75 gives 0.875, and at n
	    // = 0.5 both branches give 0.5.
	    return n<0.5D?2*n*n:1-(-4*(1 - m*m)+4)*0.5D;
	}
}
