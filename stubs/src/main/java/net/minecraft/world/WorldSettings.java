// Stand-in for Minecraft's WorldSettings: name, game mode, difficulty, rules and data packs of a new world.
package net.minecraft.world;

import net.minecraft.util.datafix.codec.DatapackCodec;

/**
 * Holds a new world's settings, but unlike Minecraft's WorldSettings this stub drops the gameRules
 * constructor argument and offers no getter for it.
 */
public final class WorldSettings {
	private final String name;
	private final GameType gameType;
	private final boolean hardcore;
	private final Difficulty difficulty;
	private final boolean commandsAllowed;
	private final DatapackCodec datapackCodec;

	public WorldSettings(String name, GameType gameType, boolean hardcore, Difficulty difficulty, boolean commandsAllowed, GameRules gameRules, DatapackCodec datapackCodec) {
		this.name = name;
		this.gameType = gameType;
		this.hardcore = hardcore;
		this.difficulty = difficulty;
		this.commandsAllowed = commandsAllowed;
		this.datapackCodec = datapackCodec;
	}

	/** getWorldName */
	public String func_234947_a_() {
		return name;
	}

	/** getGameType */
	public GameType func_234953_b_() {
		return gameType;
	}

	/** isHardcore */
	public boolean func_234954_c_() {
		return hardcore;
	}

	/** getDifficulty */
	public Difficulty func_234955_d_() {
		return difficulty;
	}

	/** isCommandsAllowed */
	public boolean func_234956_e_() {
		return commandsAllowed;
	}

	/** getDatapackCodec */
	public DatapackCodec func_234958_g_() {
		return datapackCodec;
	}
}
