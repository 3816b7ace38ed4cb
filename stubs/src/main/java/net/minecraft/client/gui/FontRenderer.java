// Stand-in for Minecraft's FontRenderer: 6 px a character, 9 px a line; records every string drawn so a screen can be read as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;

public class FontRenderer {
	private static final int CHAR_WIDTH = 6;
	/** FONT_HEIGHT */
	public final int field_78288_b = 9;
	private final List<String> drawn = new ArrayList<>();

	/** getStringPropertyWidth */
	public int func_238414_a_(ITextComponent text) {
		return text.getString().length() * CHAR_WIDTH;
	}

	/** getStringWidth of a line */
	public int func_243245_a(IReorderingProcessor line) {
		return toText(line).length() * CHAR_WIDTH;
	}

	/** trimStringToWidth: splits the text into lines of at most maxWidth, breaking after spaces where it can */
	public List<IReorderingProcessor> func_238425_b_(ITextComponent text, int maxWidth) {
		List<Style> styles = new ArrayList<>();
		StringBuilder chars = new StringBuilder();
		text.func_241878_f().accept((index, style, codePoint) -> {
			styles.add(style);
			chars.append((char) codePoint);
			return true;
		});
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<IReorderingProcessor> lines = new ArrayList<>();
		int start = 0;
		while (start < chars.length()) {
			int end = chars.indexOf("\n", start);
			if (end < 0 || end - start > perLine)
				end = Math.min(chars.length(), start + perLine);
			if (end < chars.length() && chars.charAt(end) != '\n') {
				int space = chars.lastIndexOf(" ", end);
				if (space > start)
					end = space + 1;
			}
			lines.add(line(chars.substring(start, end), styles.subList(start, end)));
			start = end < chars.length() && chars.charAt(end) == '\n' ? end + 1 : end;
		}
		return lines;
	}

	private static IReorderingProcessor line(String chars, List<Style> styles) {
		List<Style> copy = new ArrayList<>(styles);
		return consumer -> {
			for (int i = 0; i < chars.length(); i++)
				if (!consumer.accept(i, copy.get(i), chars.charAt(i)))
					return false;
			return true;
		};
	}

	private static String toText(IReorderingProcessor line) {
		StringBuilder builder = new StringBuilder();
		line.accept((index, style, codePoint) -> {
			builder.appendCodePoint(codePoint);
			return true;
		});
		return builder.toString();
	}

	/** drawText (no shadow) */
	public int func_243248_b(MatrixStack matrix, ITextComponent text, float x, float y, int color) {
		return record(matrix, text.getString(), x, y);
	}

	/** drawTextWithShadow */
	public int func_243246_a(MatrixStack matrix, ITextComponent text, float x, float y, int color) {
		// Colour and shadow are ignored here, unlike Minecraft, which draws in that colour.
		return record(matrix, text.getString(), x, y);
	}

	/** drawText of a line (no shadow) */
	public int func_238422_b_(MatrixStack matrix, IReorderingProcessor line, float x, float y, int color) {
		return record(matrix, toText(line), x, y);
	}

	private int record(MatrixStack matrix, String text, float x, float y) {
		float[] at = matrix.func_227866_c_().func_227870_a_().transform(x, y);
		drawn.add(text + " @" + Math.round(at[0]) + "," + Math.round(at[1]));
		return (int) x + text.length() * CHAR_WIDTH;
	}

	/** the strings drawn since the last call, each with where it was drawn in GUI coordinates: "text @x,y" */
	public List<String> takeDrawn() {
		List<String> result = new ArrayList<>(drawn);
		drawn.clear();
		return result;
	}
}
