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
	/** the other blocks of the stand-in generator: bedrock, ores, the nether's and the end's ground, lava, and the bell of a structure */
	public static final Block BEDROCK = register("bedrock", new Block(Material.ROCK));
	public static final Block COAL_ORE = register("coal_ore", new Block(Material.ROCK));
	public static final Block IRON_ORE = register("iron_ore", new Block(Material.ROCK));
	public static final Block GOLD_ORE = register("gold_ore", new Block(Material.ROCK));
	public static final Block NETHERRACK = register("netherrack", new Block(Material.NETHER_ROCK));
	public static final Block SOUL_SAND = register("soul_sand", new Block(Material.SAND));
	public static final Block LAVA = register("lava", new Block(Material.LAVA));
	/**
	 * Here end stone is of Material.SAND; in Minecraft it is rock with the sand map colour.
	 */
	public static final Block END_STONE = register("end_stone", new Block(Material.SAND));
	public static final Block BELL = register("bell", new Block(Material.WOOD));

	private static Block register(String name, Block block) {
		block.setRegistryName(new ResourceLocation(name));
		ForgeRegistries.BLOCKS.register(block);
		return block;
	}
}
