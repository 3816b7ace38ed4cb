// Stand-in for Minecraft's ChatScreen: the chat input line; while it is open the HUD overlays take clicks.
package net.minecraft.client.gui.screen;

import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.util.text.StringTextComponent;

public class ChatScreen extends Screen {
	private final String defaultText;

	public ChatScreen(String defaultText) {
		super(new StringTextComponent("Chat"));
		this.defaultText = defaultText;
	}

	@Override
	protected void func_231160_c_() {
		TextFieldWidget input = new TextFieldWidget(field_230712_o_, 4, field_230709_l_ - 12, field_230708_k_ - 4, 12, field_230704_d_);
		input.func_146203_f(256);
		input.func_146185_a(false);
		input.func_146180_a(defaultText);
		input.func_146195_b(true);
		func_230480_a_(input);
		func_231035_a_(input);
	}

	@Override
	public boolean func_231177_au__() {
		return false;
	}
}
