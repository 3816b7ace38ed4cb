// Stand-in for Minecraft's BlockState (one state per block here).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	/** getBlock */
	public Block func_177230_c() {
		return block;
	}

	/** isIn: whether this is a state of the block */
	public boolean func_203425_a(Block other) {
		return block == other;
	}

	/** isAir */
	public boolean func_196958_f() {
		return block.getMaterial() == Material.AIR;
	}

	/** ticksRandomly */
	public boolean func_204519_t() {
		return block.ticksRandomly();
	}

	/** getMaterial */
	public Material func_185904_a() {
		return block.getMaterial();
	}
}
