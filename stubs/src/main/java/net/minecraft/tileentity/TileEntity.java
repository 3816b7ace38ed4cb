// Stand-in for Minecraft's TileEntity: block data at a position.
package net.minecraft.tileentity;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class TileEntity {
	private final TileEntityType<?> type;
	protected World world;
	protected BlockPos pos = BlockPos.field_177992_a;

	public TileEntity(TileEntityType<?> type) {
		this.type = type;
	}

	/** getType */
	public TileEntityType<?> func_200662_C() {
		return type;
	}

	/** getPos */
	public BlockPos func_174877_v() {
		return pos;
	}

	/** setWorldAndPos */
	public void func_226984_a_(World world, BlockPos pos) {
		this.world = world;
		this.pos = pos;
	}
}
