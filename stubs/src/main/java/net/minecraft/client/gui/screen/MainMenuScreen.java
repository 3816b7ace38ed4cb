// Stand-in for Minecraft's MainMenuScreen: the title screen, shown when no world is open.
package net.minecraft.client.gui.screen;

import net.minecraft.util.text.StringTextComponent;

public class MainMenuScreen extends Screen {
	public MainMenuScreen() {
		super(new StringTextComponent("Minecraft"));
	}
}
