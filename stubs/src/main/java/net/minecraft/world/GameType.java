// Stand-in for Minecraft's GameType: the game mode of a world or player.
package net.minecraft.world;

/**
 * Minecraft also has NOT_SET.
 */
public enum GameType {
	SURVIVAL,
	CREATIVE,
	ADVENTURE,
	SPECTATOR
}
