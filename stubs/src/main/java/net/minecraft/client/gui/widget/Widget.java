// Stand-in for Minecraft's Widget: a GUI element with a position, size and message.
package net.minecraft.client.gui.widget;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget extends AbstractGui {
	/** x, y, width, height */
	public int field_230690_l_;
	public int field_230691_m_;
	protected int field_230688_j_;
	protected int field_230689_k_;
	/** active, visible */
	public boolean field_230693_o_ = true;
	public boolean field_230694_p_ = true;
	private ITextComponent message;

	public Widget(int x, int y, int width, int height, ITextComponent message) {
		this.field_230690_l_ = x;
		this.field_230691_m_ = y;
		this.field_230688_j_ = width;
		this.field_230689_k_ = height;
		this.message = message;
	}

	/** getMessage */
	public ITextComponent func_230458_i_() {
		return message;
	}

	/** setMessage */
	public void func_238482_a_(ITextComponent message) {
		this.message = message;
	}
}
