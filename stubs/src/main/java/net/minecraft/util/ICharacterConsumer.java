// Stand-in for Minecraft's ICharacterConsumer: receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.util.text.Style;

@FunctionalInterface
public interface ICharacterConsumer {
	/** accept: false stops the walk */
	boolean accept(int index, Style style, int codePoint);
}
