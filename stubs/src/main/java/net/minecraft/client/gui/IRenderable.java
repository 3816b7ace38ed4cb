// Stand-in for Minecraft's IRenderable: something drawn each frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

public interface IRenderable {
	/** render */
	void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks);
}
