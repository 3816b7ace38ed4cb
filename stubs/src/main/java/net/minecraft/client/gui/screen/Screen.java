// Stand-in for Minecraft's Screen: a full-window GUI with a title.
package net.minecraft.client.gui.screen;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.util.text.ITextComponent;

public abstract class Screen extends AbstractGui {
	/** title */
	protected final ITextComponent field_230704_d_;

	protected Screen(ITextComponent title) {
		this.field_230704_d_ = title;
	}

	/** getTitle */
	public ITextComponent func_231171_q_() {
		return field_230704_d_;
	}
}
