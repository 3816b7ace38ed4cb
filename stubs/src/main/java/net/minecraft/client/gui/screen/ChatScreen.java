// Stand-in for Minecraft's ChatScreen: the chat input line; while it is open the HUD overlays take clicks.
package net.minecraft.client.gui.screen;

import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.util.text.StringTextComponent;

public class ChatScreen extends Screen {
	private final String defaultText;
	private TextFieldWidget input;

	public ChatScreen(String defaultText) {
		super(new StringTextComponent("Chat"));
		this.defaultText = defaultText;
	}

	@Override
	protected void func_231160_c_() {
		input = new TextFieldWidget(field_230712_o_, 4, field_230709_l_ - 12, field_230708_k_ - 4, 12, field_230704_d_);
		input.func_146203_f(256);
		input.func_146185_a(false);
		input.func_146180_a(defaultText);
		input.func_146195_b(true);
		func_230480_a_(input);
		func_231035_a_(input);
	}

	/** keyPressed: Enter sends the line as the player's chat and closes the screen */
	@Override
	public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		if (keyCode != 257 && keyCode != 335)
			return super.func_231046_a_(keyCode, scanCode, modifiers);
		String text = input.func_146179_b().trim();
		if (!text.isEmpty())
			field_230706_i_.field_71439_g.func_71165_d(text);
		field_230706_i_.func_147108_a(null);
		return true;
	}
}
