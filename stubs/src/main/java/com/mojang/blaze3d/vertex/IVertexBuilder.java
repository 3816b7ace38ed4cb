// Stand-in for blaze3d's IVertexBuilder: a vertex being built.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.math.vector.Matrix4f;

public interface IVertexBuilder {
	/** pos */
	IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z);

	/** color */
	IVertexBuilder func_227885_a_(float red, float green, float blue, float alpha);

	/** tex */
	IVertexBuilder func_225583_a_(float u, float v);

	/** endVertex */
	void func_181675_d();
}
