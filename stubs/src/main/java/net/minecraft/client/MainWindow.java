// Stand-in for Minecraft's MainWindow: a fixed 854x480 window at GUI scale 2; there is no real window here.
package net.minecraft.client;

public class MainWindow {
	private final int width = 854, height = 480, scale = 2;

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
