// Stand-in for Minecraft's MouseHelper: where the cursor is, in window pixels.
package net.minecraft.client;

public class MouseHelper {
	private volatile double x, y;

	/** getMouseX */
	public double func_198024_e() {
		return x;
	}

	/** getMouseY */
	public double func_198026_f() {
		return y;
	}

	/** moves the cursor (the input the window would deliver), in window pixels */
	public void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
