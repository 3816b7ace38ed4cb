// Stand-in for Minecraft's CreateWorldScreen: the vanilla screen that sets up a new world.
package net.minecraft.client.gui.screen;

import java.nio.file.Path;

import velrifen.base.mixins.client.CreateNewWorldMixin;

import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.GameRules;

public class CreateWorldScreen extends Screen implements CreateNewWorldMixin {
	private final Screen lastScreen;
	private TextFieldWidget nameEdit;
	private String resultFolder;
	private Difficulty selectedDifficulty = Difficulty.NORMAL;
	private GameRules gameRules = new GameRules();
	private boolean commands;
	private DatapackCodec dataPacks;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Path tempDataPackDir;

	public CreateWorldScreen(Screen lastScreen, ITextComponent title) {
		super(title);
		this.lastScreen = lastScreen;
	}

	@Override
	public Screen getParentScreen() {
		return lastScreen;
	}

	@Override
	public TextFieldWidget getNameTextField() {
		return nameEdit;
	}

	@Override
	public String getSaveFolder() {
		return resultFolder;
	}

	@Override
	public Difficulty getDifficulty() {
		return selectedDifficulty;
	}

	@Override
	public GameRules getGameRules() {
		return gameRules;
	}

	@Override
	public boolean areCommandsAllowed() {
		return commands;
	}

	@Override
	public DatapackCodec getDataPacks() {
		return dataPacks;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public Path getTempPath() {
		return tempDataPackDir;
	}

	public enum GameMode {
		SURVIVAL,
		HARDCORE,
		CREATIVE,
		DEBUG
	}
}
