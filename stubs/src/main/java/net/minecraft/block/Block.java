// Stand-in for Minecraft's Block: a block type with its material and default state.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;

public class Block {
	private static final List<Block> BY_ID = new ArrayList<>();
	private final Material material;
	private final BlockState defaultState;

	public Block(Material material) {
		this.material = material;
		this.defaultState = new BlockState(this);
		BY_ID.add(this);
	}

	public static int getId(Block block) {
		return BY_ID.indexOf(block);
	}

	public static Block byId(int id) {
		return BY_ID.get(id);
	}

	public Material getMaterial() {
		return material;
	}

	/** getDefaultState */
	public BlockState func_176223_P() {
		return defaultState;
	}
}
