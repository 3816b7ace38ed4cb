// Stand-in for Minecraft's FontRenderer: 6 px a character, 9 px a line; records every string drawn so a screen can be read as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.text.ITextComponent;

public class FontRenderer {
	/** FONT_HEIGHT */
	public final int field_78288_b = 9;
	private final List<String> drawn = new ArrayList<>();

	/** getStringPropertyWidth */
	public int func_238414_a_(ITextComponent text) {
		return text.getString().length() * 6;
	}

	/** getStringWidth */
	public int func_78256_a(String text) {
		return text.length() * 6;
	}

	/** drawTextWithShadow */
	public int func_243246_a(MatrixStack matrix, ITextComponent text, float x, float y, int color) {
		drawn.add(text.getString());
		return (int) x + func_238414_a_(text);
	}

	/** the strings drawn since the last call */
	public List<String> takeDrawn() {
		List<String> result = new ArrayList<>(drawn);
		drawn.clear();
		return result;
	}
}
