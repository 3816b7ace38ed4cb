// Stand-in for Minecraft's RenderHelper: GL lighting setups, inert.
package net.minecraft.client.renderer;

public class RenderHelper {
	/** setupGuiFlatDiffuseLighting: inert */
	public static void func_227783_c_() {
	}
}
