// Stand-in for Minecraft's Quaternion: a rotation.
package net.minecraft.util.math.vector;

public final class Quaternion {
	final float x, y, z, w;

	/** a rotation by an angle around an axis */
	public Quaternion(Vector3f axis, float angle, boolean degrees) {
		if (degrees)
			angle *= (float) Math.PI / 180F;
		float sin = (float) Math.sin(angle / 2F);
		this.x = axis.field_195906_a * sin;
		this.y = axis.field_195907_b * sin;
		this.z = axis.field_195908_c * sin;
		this.w = (float) Math.cos(angle / 2F);
	}
}
