// Stand-in for Minecraft's Blocks: the few blocks the stand-in world is made of.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class Blocks {
	/** AIR, STONE, GRASS_BLOCK, DIRT, SAND, WATER, CHEST */
	public static final Block field_150350_a = new Block(Material.AIR);
	public static final Block field_150348_b = new Block(Material.ROCK);
	public static final Block field_196658_i = new Block(Material.ORGANIC);
	public static final Block field_150346_d = new Block(Material.EARTH);
	public static final Block field_150354_m = new Block(Material.SAND);
	public static final Block field_150355_j = new Block(Material.WATER);
	public static final Block field_150486_ae = new Block(Material.WOOD);
}
