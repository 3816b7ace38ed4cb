// Stand-in for Minecraft's BlockPos: block coordinates and their packed long form (26 bits x, 26 bits z, 12 bits y).
package net.minecraft.util.math;

import net.minecraft.util.Direction;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3i;

public class BlockPos extends Vector3i {
	/** ZERO */
	public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public BlockPos(double x, double y, double z) {
		super(MathHelper.func_76128_c(x), MathHelper.func_76128_c(y), MathHelper.func_76128_c(z));
	}

	public BlockPos(Vector3d vector) {
		this(vector.field_72450_a, vector.field_72448_b, vector.field_72449_c);
	}

	/** add */
	public BlockPos func_177982_a(int x, int y, int z) {
		// This always makes a new BlockPos, even for a zero offset, where Minecraft's add returns
		// this.
		return new BlockPos(this.x + x, this.y + y, this.z + z);
	}

	/** pack */
	public static long func_218276_a(int x, int y, int z) {
		return ((long) x & 67108863L) << 38 | (long) y & 4095L | ((long) z & 67108863L) << 12;
	}

	/** unpackX */
	public static int func_218290_b(long packed) {
		return (int) (packed << 0 >> 38);
	}

	/** unpackZ */
	public static int func_218282_d(long packed) {
		return (int) (packed << 26 >> 38);
	}

	public static class Mutable extends BlockPos {
		public Mutable() {
			super(0, 0, 0);
		}

		public Mutable(int x, int y, int z) {
			super(x, y, z);
		}

		/** setPos */
		public Mutable func_181079_c(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		/** move */
		public Mutable func_189536_c(Direction direction) {
			return func_181079_c(x + direction.func_82601_c(), y + direction.func_96559_d(), z + direction.func_82599_e());
		}
	}
}
