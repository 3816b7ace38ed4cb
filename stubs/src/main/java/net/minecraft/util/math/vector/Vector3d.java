// Stand-in for Minecraft's Vector3d.
package net.minecraft.util.math.vector;

public class Vector3d {
	/** x, y, z */
	public final double field_72450_a, field_72448_b, field_72449_c;

	public Vector3d(double x, double y, double z) {
		this.field_72450_a = x;
		this.field_72448_b = y;
		this.field_72449_c = z;
	}
}
