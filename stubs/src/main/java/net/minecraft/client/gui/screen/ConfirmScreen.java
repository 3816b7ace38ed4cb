// Stand-in for Minecraft's ConfirmScreen: a question with two buttons; the answer (Esc answers no) goes to the callback.
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class ConfirmScreen extends Screen {
	/** callbackFunction */
	protected final BooleanConsumer field_213003_a;
	private final ITextComponent message;
	private final ITextComponent yesText;
	private final ITextComponent noText;

	public ConfirmScreen(BooleanConsumer callback, ITextComponent title, ITextComponent message) {
		// The default labels are plain "Yes" and "No" here, where Minecraft uses its translated
		// yes and no texts.
		this(callback, title, message, new StringTextComponent("Yes"), new StringTextComponent("No"));
	}

	public ConfirmScreen(BooleanConsumer callback, ITextComponent title, ITextComponent message, ITextComponent yesText, ITextComponent noText) {
		super(title);
		this.field_213003_a = callback;
		this.message = message;
		this.yesText = yesText;
		this.noText = noText;
	}

	@Override
	protected void func_231160_c_() {
		func_230480_a_(new Button(field_230708_k_ / 2 - 155, field_230709_l_ / 6 + 96, 150, 20, yesText, button -> field_213003_a.accept(true)));
		func_230480_a_(new Button(field_230708_k_ / 2 + 5, field_230709_l_ / 6 + 96, 150, 20, noText, button -> field_213003_a.accept(false)));
	}

	@Override
	public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		func_238472_a_(matrix, field_230712_o_, field_230704_d_, field_230708_k_ / 2, 70, 0xFFFFFF);
		int y = 90;
		// The message is wrapped again on every render here; Minecraft wraps it once in init.
		for (IReorderingProcessor line : field_230712_o_.func_238425_b_(message, field_230708_k_ - 50)) {
			field_230712_o_.func_238422_b_(matrix, line, field_230708_k_ / 2 - field_230712_o_.func_243245_a(line) / 2, y, 0xFFFFFF);
			y += field_230712_o_.field_78288_b;
		}
		super.func_230430_a_(matrix, mouseX, mouseY, partialTicks);
	}

	@Override
	public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			field_213003_a.accept(false);
			return true;
		}
		return super.func_231046_a_(keyCode, scanCode, modifiers);
	}
}
