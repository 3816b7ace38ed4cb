// Stand-in for Forge's ExtendedButton: a button of any size whose label is drawn centred.
package net.minecraftforge.fml.client.gui.widget;

import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.ITextComponent;

public class ExtendedButton extends Button {
	/**
	 * Draws as a plain Button; Forge's overrides the drawing.
	 */
	public ExtendedButton(int x, int y, int width, int height, ITextComponent message, IPressable handler) {
		super(x, y, width, height, message, handler);
	}
}
