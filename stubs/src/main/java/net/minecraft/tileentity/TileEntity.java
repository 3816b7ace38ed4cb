// Stand-in for Minecraft's TileEntity: block data at a position.
package net.minecraft.tileentity;

import net.minecraft.util.math.BlockPos;

public class TileEntity {
	protected BlockPos pos = BlockPos.field_177992_a;

	/** getPos */
	public BlockPos func_174877_v() {
		return pos;
	}
}
