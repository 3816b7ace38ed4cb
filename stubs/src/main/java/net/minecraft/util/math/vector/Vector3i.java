// Stand-in for Minecraft's Vector3i: integer x, y, z.
package net.minecraft.util.math.vector;

public class Vector3i {
	protected int x, y, z;

	public Vector3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** getX */
	public int func_177958_n() {
		return x;
	}

	/** getY */
	public int func_177956_o() {
		return y;
	}

	/** getZ */
	public int func_177952_p() {
		return z;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Vector3i && ((Vector3i) other).x == x && ((Vector3i) other).y == y && ((Vector3i) other).z == z;
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public String toString() {
		// Prints [1, 2, 3]; Minecraft prints e.g. BlockPos{x=1, y=2, z=3}.
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
