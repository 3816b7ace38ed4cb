// Stand-in for Minecraft's WorldOptionsScreen: the seed and world options part of the create-world screen.
package net.minecraft.client.gui.screen;

import java.util.OptionalLong;

import velrifen.base.mixins.client.WorldOptionsScreenMixin;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public class WorldOptionsScreen implements WorldOptionsScreenMixin {
	/** customizeTypeButton: shown only for world types that can be customised, which none of the stand-in's are */
	public Button field_239027_a_;
	private final DynamicRegistries.Impl registries;
	private final DimensionGeneratorSettings generatorSettings;
	private TextFieldWidget seedEdit;
	private OptionalLong seed = OptionalLong.empty();
	private Button bonusItemsButton;
	private boolean bonusItems;

	public WorldOptionsScreen(DynamicRegistries.Impl registries, DimensionGeneratorSettings generatorSettings) {
		this.registries = registries;
		this.generatorSettings = generatorSettings;
	}

	/** adds the seed field and the option buttons to the create-world screen */
	void init(CreateWorldScreen screen, FontRenderer font) {
		String text = seedEdit == null ? (seed.isPresent() ? Long.toString(seed.getAsLong()) : "") : seedEdit.func_146179_b();
		seedEdit = screen.add(new TextFieldWidget(font, screen.field_230708_k_ / 2 - 100, 110, 200, 20, new StringTextComponent("Seed for the world generator")));
		seedEdit.func_146180_a(text);
		bonusItemsButton = screen.add(new Button(screen.field_230708_k_ / 2 - 155, 151, 150, 20, bonusText(), button -> {
			bonusItems = !bonusItems;
			button.func_238482_a_(bonusText());
		}));
		field_239027_a_ = screen.add(new Button(screen.field_230708_k_ / 2 + 5, 120, 150, 20, new StringTextComponent("Customize"), button -> {
		}));
		field_239027_a_.field_230694_p_ = false;
	}

	private StringTextComponent bonusText() {
		return new StringTextComponent("Bonus Chest: " + (bonusItems ? "ON" : "OFF"));
	}

	/** the generator settings with the seed from the seed field (a number as it is, other text by its hash, none for a blank field) */
	public DimensionGeneratorSettings func_239054_a_(boolean hardcore) {
		String text = seedEdit == null ? "" : seedEdit.func_146179_b().trim();
		OptionalLong value = seed;
		if (!text.isEmpty()) {
			try {
				// A seed of 0 is kept as it is; Minecraft takes the hash of the text instead.
				value = OptionalLong.of(Long.parseLong(text));
			} catch (NumberFormatException e) {
				value = OptionalLong.of(text.hashCode());
			}
		}
		return generatorSettings.func_236220_a_(hardcore, value);
	}

	/** the registries of the world being made */
	public DynamicRegistries.Impl func_239055_b_() {
		return registries;
	}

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
