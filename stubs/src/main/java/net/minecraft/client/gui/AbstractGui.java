// Stand-in for Minecraft's AbstractGui: the base of screens and widgets; fills and blits are inert, text goes through the font.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;

public abstract class AbstractGui {
	/** GUI_ICONS_LOCATION */
	public static final ResourceLocation field_230665_h_ = new ResourceLocation("textures/gui/icons.png");
	/** blitOffset: the z level of blits, always 0 here */
	private final int blitOffset = 0;

	/** fill: inert */
	public static void func_238467_a_(MatrixStack matrix, int minX, int minY, int maxX, int maxY, int color) {
	}

	/** drawCenteredString */
	public static void func_238472_a_(MatrixStack matrix, FontRenderer font, ITextComponent text, int x, int y, int color) {
		font.func_243246_a(matrix, text, x - font.func_238414_a_(text) / 2, y, color);
	}

	/** drawString (with shadow) */
	public static void func_238475_b_(MatrixStack matrix, FontRenderer font, ITextComponent text, int x, int y, int color) {
		font.func_243246_a(matrix, text, x, y, color);
	}

	/** getBlitOffset */
	public int func_230927_p_() {
		return blitOffset;
	}
}
