// Stand-in for Minecraft's TextFormatting: the sixteen chat colours and the style codes, written as section-sign codes.
package net.minecraft.util.text;

public enum TextFormatting {
	BLACK('0', 0x000000),
	DARK_BLUE('1', 0x0000AA),
	DARK_GREEN('2', 0x00AA00),
	DARK_AQUA('3', 0x00AAAA),
	DARK_RED('4', 0xAA0000),
	DARK_PURPLE('5', 0xAA00AA),
	GOLD('6', 0xFFAA00),
	GRAY('7', 0xAAAAAA),
	DARK_GRAY('8', 0x555555),
	BLUE('9', 0x5555FF),
	GREEN('a', 0x55FF55),
	AQUA('b', 0x55FFFF),
	RED('c', 0xFF5555),
	LIGHT_PURPLE('d', 0xFF55FF),
	YELLOW('e', 0xFFFF55),
	WHITE('f', 0xFFFFFF),
	OBFUSCATED('k', null),
	BOLD('l', null),
	STRIKETHROUGH('m', null),
	UNDERLINE('n', null),
	ITALIC('o', null),
	RESET('r', null);

	private final char code;
	private final Integer color;

	TextFormatting(char code, Integer color) {
		this.code = code;
		this.color = color;
	}

	/** getColor: the RGB value, null for a style code */
	public Integer func_211163_e() {
		return color;
	}

	/** getFriendlyName: the lower-case name used in JSON and by getValueByName */
	public String func_96297_d() {
		return name().toLowerCase();
	}

	/** getValueByName: null for an unknown name */
	public static TextFormatting func_96300_b(String name) {
		if (name == null)
			return null;
		// Underscores must match here. Minecraft ignores non-letters, so it also accepts darkred.
		for (TextFormatting format : values())
			if (format.func_96297_d().equals(name.toLowerCase()))
				return format;
		return null;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
