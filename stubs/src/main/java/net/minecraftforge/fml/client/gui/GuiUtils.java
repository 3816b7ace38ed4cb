// Stand-in for Forge's GuiUtils: GUI drawing helpers, inert.
package net.minecraftforge.fml.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.ResourceLocation;

public class GuiUtils {
	/** draws a textured box whose borders keep their size while the middle is tiled: inert */
	public static void drawContinuousTexturedBox(MatrixStack matrix, ResourceLocation texture, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight, int topBorder, int bottomBorder, int leftBorder, int rightBorder, float zLevel) {
	}
}
