package velrifen.common.utils.misc;

/**
 * A double that follows its target a part of the way each frame, the speed being that part.
 */
public class SmoothDouble {
	double speed;
	double value;
	double target;
	
	public SmoothDouble(double speed) {
		this.speed = speed;
	}
	
	public void update(float partialTicks) {
		// Exact equality is reachable because a small step snaps the value onto the target.
		if(this.value == this.target) return;
		// Capping the factor at 1 keeps a large speed or partialTicks from overshooting. With
		// speed 0.5 and partialTicks 1, the value goes from 0 toward 10 as 5, then 7.5, then 8.75.
		double step = (this.target - this.value) * Math.min(1D, this.speed * partialTicks);
		// Close enough counts as there, so the value does not creep forever.
		if(Math.abs(step) < 0.001D) this.value = this.target;
		else this.value += step;
	}
	
	public void forceFinish() {
		this.value = this.target;
	}
	
	public void setTarget(double target) {
		this.target = target;
	}
	
	public double getTarget() {
		return this.target;
	}
	
	public double getValue() {
		return this.value;
	}
}
