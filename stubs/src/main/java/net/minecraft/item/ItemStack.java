// Stand-in for Minecraft's ItemStack: an item in an inventory slot or on the ground.
package net.minecraft.item;

import java.text.DecimalFormat;

import net.minecraft.block.Block;

public final class ItemStack {
	/** DECIMALFORMAT: two decimals at most */
	public static final DecimalFormat field_111284_a = new DecimalFormat("#.##");
	/** EMPTY */
	public static final ItemStack field_190927_a = new ItemStack((Item) null);

	/**
	 * The item is dropped here; Minecraft's stack keeps it, with a count of one.
	 */
	public ItemStack(Item item) {
	}

	public ItemStack(Block block) {
		this(Item.func_150898_a(block));
	}
}
