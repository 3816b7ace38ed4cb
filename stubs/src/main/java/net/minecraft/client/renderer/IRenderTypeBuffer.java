// Stand-in for Minecraft's IRenderTypeBuffer: the buffers entities are drawn into; inert.
package net.minecraft.client.renderer;

public interface IRenderTypeBuffer {
	class Impl implements IRenderTypeBuffer {
		/** finish: draws what was queued, inert */
		public void func_228461_a_() {
		}
	}
}
