// Stand-in for Minecraft's BufferBuilder: takes the vertices queued; nothing is drawn (no window here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.math.vector.Matrix4f;

/**
 * Every vertex call here drops its data; Minecraft's stores it.
 */
public class BufferBuilder implements IVertexBuilder {
	/** begin */
	public void func_181668_a(int mode, VertexFormat format) {
	}

	@Override
	public IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z) {
		return this;
	}

	@Override
	public IVertexBuilder func_227885_a_(float red, float green, float blue, float alpha) {
		return this;
	}

	@Override
	public IVertexBuilder func_225583_a_(float u, float v) {
		return this;
	}

	@Override
	public void func_181675_d() {
	}
}
