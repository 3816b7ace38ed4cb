// Stand-in for Minecraft's AbstractButton: a widget pressed by a click or by Enter/Space while focused.
package net.minecraft.client.gui.widget;

import net.minecraft.util.text.ITextComponent;

public abstract class AbstractButton extends Widget {
	public AbstractButton(int x, int y, int width, int height, ITextComponent message) {
		super(x, y, width, height, message);
	}

	/** onPress */
	public abstract void func_230930_b_();

	@Override
	public void func_230982_a_(double mouseX, double mouseY) {
		func_230930_b_();
	}

	@Override
	public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		if (field_230693_o_ && field_230694_p_ && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
			func_230930_b_();
			return true;
		}
		return false;
	}
}
