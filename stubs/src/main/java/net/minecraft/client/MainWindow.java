// Stand-in for Minecraft's MainWindow: a fixed 854x480 window at GUI scale 2; there is no real window here (its handle is 0).
package net.minecraft.client;

public class MainWindow {
	private final int width = 854, height = 480, scale = 2;

	/** getHandle: no GLFW window exists */
	public long func_198092_i() {
		return 0L;
	}

	/** getWidth, getHeight (window pixels) */
	public int func_198105_m() {
		return width;
	}

	public int func_198083_n() {
		return height;
	}

	/** getFramebufferWidth, getFramebufferHeight */
	public int func_198109_k() {
		return width;
	}

	public int func_198091_l() {
		return height;
	}

	/** getScaledWidth, getScaledHeight */
	public int func_198107_o() {
		return width / scale;
	}

	public int func_198087_p() {
		return height / scale;
	}
}
