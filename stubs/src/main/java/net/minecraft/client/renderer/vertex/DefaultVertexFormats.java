// Stand-in for Minecraft's DefaultVertexFormats.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
	/** POSITION_COLOR, POSITION_TEX */
	public static final VertexFormat field_181706_f = new VertexFormat();
	public static final VertexFormat field_181707_g = new VertexFormat();
}
