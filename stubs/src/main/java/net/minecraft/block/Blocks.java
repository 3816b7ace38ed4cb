// Stand-in for Minecraft's Blocks: the few blocks the stand-in world is made of.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
	/** AIR, STONE, GRASS_BLOCK, DIRT, SAND, WATER, CHEST */
	public static final Block field_150350_a = register("air", new Block(Material.AIR));
	public static final Block field_150348_b = register("stone", new Block(Material.ROCK));
	public static final Block field_196658_i = register("grass_block", new Block(Material.ORGANIC, true));
	public static final Block field_150346_d = register("dirt", new Block(Material.EARTH));
	public static final Block field_150354_m = register("sand", new Block(Material.SAND));
	public static final Block field_150355_j = register("water", new Block(Material.WATER));
	public static final Block field_150486_ae = register("chest", new Block(Material.WOOD));

	private static Block register(String name, Block block) {
		block.setRegistryName(new ResourceLocation(name));
		ForgeRegistries.BLOCKS.register(block);
		return block;
	}
}
