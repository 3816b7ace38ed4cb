// Stand-in for Minecraft's Entity: a thing in a world at a position.
package net.minecraft.entity;

import net.minecraft.util.math.BlockPos;

public class Entity {
	protected BlockPos position = BlockPos.field_177992_a;

	/** getPosition */
	public BlockPos func_233580_cy_() {
		return position;
	}

	/** setPosition */
	public void func_70107_b(double x, double y, double z) {
		this.position = new BlockPos(x, y, z);
	}
}
