// Stand-in for Minecraft's CreateWorldScreen: the vanilla screen that sets up a new world (name, game mode, options and seed).
package net.minecraft.client.gui.screen;

import java.nio.file.Files;
import java.nio.file.Path;

import velrifen.base.mixins.client.CreateNewWorldMixin;

import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.GameRules;
import net.minecraft.world.GameType;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public class CreateWorldScreen extends Screen implements CreateNewWorldMixin {
	/** worldOptions */
	public final WorldOptionsScreen field_238934_c_;
	/** hardCoreMode */
	public boolean field_146337_w;
	private final Screen lastScreen;
	private TextFieldWidget nameEdit;
	private String worldName = "New World";
	private String resultFolder = "New World";
	private Difficulty selectedDifficulty = Difficulty.NORMAL;
	private GameRules gameRules = new GameRules();
	private boolean commands;
	private DatapackCodec dataPacks = new DatapackCodec();
	private GameMode gameMode = GameMode.SURVIVAL;
	private Path tempDataPackDir;

	public CreateWorldScreen(Screen lastScreen, DynamicRegistries.Impl registries, DimensionGeneratorSettings generatorSettings) {
		super(new StringTextComponent("Create New World"));
		this.lastScreen = lastScreen;
		this.field_238934_c_ = new WorldOptionsScreen(registries, generatorSettings);
	}

	@Override
	protected void func_231160_c_() {
		nameEdit = new TextFieldWidget(field_230712_o_, field_230708_k_ / 2 - 100, 60, 200, 20, new StringTextComponent("World Name"));
		nameEdit.func_146180_a(worldName);
		nameEdit.func_212954_a(name -> {
			worldName = name;
			updateResultFolder();
		});
		updateResultFolder();
		func_230480_a_(nameEdit);
		field_238934_c_.init(this, field_230712_o_);
		// Only the name field, the world options and Cancel are added here; Minecraft's screen
		// also adds a Create button and buttons for game mode, difficulty, cheats, data packs and
		// game rules.
		func_230480_a_(new Button(field_230708_k_ / 2 + 5, field_230709_l_ - 28, 150, 20, new StringTextComponent("Cancel"), button -> field_230706_i_.func_147108_a(lastScreen)));
	}

	/** the save folder of the name (characters a folder can't hold replaced), numbered " (1)", " (2)"... while a save of that name exists */
	private void updateResultFolder() {
		// Only these characters are replaced and the name is never shortened here, unlike
		// Minecraft's folder naming, which also guards reserved Windows names and overlong names.
		String folder = worldName.trim().isEmpty() ? "World" : worldName.trim().replaceAll("[/\\\\:*?\"<>|.]", "_");
		Path saves = field_230706_i_.field_71412_D.toPath().resolve("saves");
		resultFolder = folder;
		for (int i = 1; Files.exists(saves.resolve(resultFolder)); i++)
			resultFolder = folder + " (" + i + ")";
	}

	/** addButton, for the world options part */
	<T extends Widget> T add(T widget) {
		return func_230480_a_(widget);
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
		SURVIVAL(GameType.SURVIVAL),
		HARDCORE(GameType.SURVIVAL),
		CREATIVE(GameType.CREATIVE),
		DEBUG(GameType.SPECTATOR);

		/** the game type a world of this mode gets */
		public final GameType field_228218_f_;

		GameMode(GameType type) {
			this.field_228218_f_ = type;
		}
	}
}
