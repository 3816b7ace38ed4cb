// Stand-in for Minecraft's TextFieldWidget: an editable line of text.
package net.minecraft.client.gui.widget;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.text.ITextComponent;

public class TextFieldWidget extends Widget {
	private String text = "";

	public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent title) {
		super(x, y, width, height, title);
	}

	/** getText */
	public String func_146179_b() {
		return text;
	}

	/** setText */
	public void func_146180_a(String text) {
		this.text = text;
	}
}
