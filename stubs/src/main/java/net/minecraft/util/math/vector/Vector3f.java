// Stand-in for Minecraft's Vector3f: a float vector, and the unit axes rotations are made around.
package net.minecraft.util.math.vector;

public final class Vector3f {
	/** YP, ZP: the positive y and z axes */
	public static final Vector3f field_229181_d_ = new Vector3f(0F, 1F, 0F);
	public static final Vector3f field_229183_f_ = new Vector3f(0F, 0F, 1F);
	/** x, y, z */
	final float field_195906_a, field_195907_b, field_195908_c;

	public Vector3f(float x, float y, float z) {
		this.field_195906_a = x;
		this.field_195907_b = y;
		this.field_195908_c = z;
	}

	/** rotationDegrees: a rotation around this axis */
	public Quaternion func_229187_a_(float degrees) {
		return new Quaternion(this, degrees, true);
	}
}
