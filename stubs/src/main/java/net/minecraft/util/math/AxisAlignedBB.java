// Stand-in for Minecraft's AxisAlignedBB: a box between two corners.
package net.minecraft.util.math;

public class AxisAlignedBB {
	/** minX, minY, minZ, maxX, maxY, maxZ */
	public final double field_72340_a, field_72338_b, field_72339_c, field_72336_d, field_72337_e, field_72334_f;

	public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_72340_a = Math.min(x1, x2);
		this.field_72338_b = Math.min(y1, y2);
		this.field_72339_c = Math.min(z1, z2);
		this.field_72336_d = Math.max(x1, x2);
		this.field_72337_e = Math.max(y1, y2);
		this.field_72334_f = Math.max(z1, z2);
	}

	public AxisAlignedBB(BlockPos start, BlockPos end) {
		this(start.func_177958_n(), start.func_177956_o(), start.func_177952_p(), end.func_177958_n(), end.func_177956_o(), end.func_177952_p());
	}

	/** contains: whether a point is inside (min inclusive, max exclusive) */
	public boolean func_72318_a(double x, double y, double z) {
		return x >= field_72340_a && x < field_72336_d && y >= field_72338_b && y < field_72337_e && z >= field_72339_c && z < field_72334_f;
	}
}
