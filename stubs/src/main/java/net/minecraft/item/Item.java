// Stand-in for Minecraft's Item: a kind of item, possibly the item form of a block.
package net.minecraft.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.block.Block;

public class Item {
	private static final Map<Block, Item> BLOCK_ITEMS = new ConcurrentHashMap<>();

	/** getItemFromBlock */
	public static Item func_150898_a(Block block) {
		// Any block gets an item on first ask here; Minecraft's gives air for a block with no
		// item.
		return BLOCK_ITEMS.computeIfAbsent(block, key -> new Item());
	}
}
