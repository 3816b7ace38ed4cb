// Stand-in for Minecraft's IServerWorldInfo: the state of one server world (its spawn and game time).
package net.minecraft.world.storage;

public interface IServerWorldInfo {
	/** getSpawnX */
	int func_76079_c();

	/** getSpawnZ */
	int func_76074_e();

	/** getGameTime */
	long func_82573_f();
}
