// Stand-in for Minecraft's Color: a text colour, named when it is one of the chat colours.
package net.minecraft.util.text;

public final class Color {
	private final int value;
	private final String name;

	private Color(int value, String name) {
		this.value = value & 0xFFFFFF;
		this.name = name;
	}

	/** fromTextFormatting: null for a style code */
	public static Color func_240744_a_(TextFormatting format) {
		Integer color = format.func_211163_e();
		return color == null ? null : new Color(color, format.func_96297_d());
	}

	/** fromHex: a chat colour name or "#RRGGBB", null if neither */
	public static Color func_240745_a_(String text) {
		if (text.startsWith("#")) {
			try {
				return new Color(Integer.parseInt(text.substring(1), 16), null);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		TextFormatting format = TextFormatting.func_96300_b(text);
		return format == null ? null : func_240744_a_(format);
	}

	/** getName: the chat colour name, or "#RRGGBB" */
	public String func_240747_b_() {
		return name != null ? name : String.format("#%06X", value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Color && ((Color) other).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return func_240747_b_();
	}
}
