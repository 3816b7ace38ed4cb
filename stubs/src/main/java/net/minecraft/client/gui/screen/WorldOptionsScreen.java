// Stand-in for Minecraft's WorldOptionsScreen: the seed and world options part of the create-world screen.
package net.minecraft.client.gui.screen;

import java.util.OptionalLong;

import velrifen.base.mixins.client.WorldOptionsScreenMixin;

import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;

public class WorldOptionsScreen implements WorldOptionsScreenMixin {
	private TextFieldWidget seedEdit;
	private OptionalLong seed = OptionalLong.empty();
	private Button bonusItemsButton;

	@Override
	public TextFieldWidget getSeedTextField() {
		return seedEdit;
	}

	@Override
	public void setSeed(OptionalLong seed) {
		this.seed = seed;
	}

	@Override
	public Button getBonusItemButton() {
		return bonusItemsButton;
	}
}
