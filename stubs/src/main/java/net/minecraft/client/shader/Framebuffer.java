// Stand-in for Minecraft's Framebuffer: only its GL object id.
package net.minecraft.client.shader;

public class Framebuffer {
	/** framebufferObject */
	public int field_147616_f;
}
