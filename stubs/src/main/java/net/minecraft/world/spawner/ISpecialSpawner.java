// Stand-in for Minecraft's ISpecialSpawner: a spawner a world runs every tick (phantoms, patrols, cats, traders).
package net.minecraft.world.spawner;

import net.minecraft.world.server.ServerWorld;

public interface ISpecialSpawner {
	/** func_230253_a_: spawns into the world, the number of mobs spawned */
	int func_230253_a_(ServerWorld world, boolean spawnHostileMobs, boolean spawnPeacefulMobs);
}
