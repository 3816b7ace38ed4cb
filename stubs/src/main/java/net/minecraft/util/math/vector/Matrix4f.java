// Stand-in for Minecraft's Matrix4f: a 4x4 float matrix (row-major).
package net.minecraft.util.math.vector;

/**
 * Equality is identity here, as no equals or hashCode is defined; Minecraft's Matrix4f compares
 * its sixteen entries.
 */
public final class Matrix4f {
	final float[] m = new float[16];

	public Matrix4f() {
	}

	public Matrix4f(Matrix4f other) {
		System.arraycopy(other.m, 0, m, 0, 16);
	}

	/** the rotation of a quaternion */
	public Matrix4f(Quaternion q) {
		m[0] = 1F - 2F * (q.y * q.y + q.z * q.z);
		m[1] = 2F * (q.x * q.y - q.z * q.w);
		m[2] = 2F * (q.x * q.z + q.y * q.w);
		m[4] = 2F * (q.x * q.y + q.z * q.w);
		m[5] = 1F - 2F * (q.x * q.x + q.z * q.z);
		m[6] = 2F * (q.y * q.z - q.x * q.w);
		m[8] = 2F * (q.x * q.z - q.y * q.w);
		m[9] = 2F * (q.y * q.z + q.x * q.w);
		m[10] = 1F - 2F * (q.x * q.x + q.y * q.y);
		m[15] = 1F;
	}

	/** setIdentity */
	public void func_226591_a_() {
		java.util.Arrays.fill(m, 0);
		m[0] = m[5] = m[10] = m[15] = 1;
	}

	/** mul */
	public void func_226595_a_(Matrix4f other) {
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				for (int k = 0; k < 4; k++)
					r[row * 4 + col] += m[row * 4 + k] * other.m[k * 4 + col];
		System.arraycopy(r, 0, m, 0, 16);
	}

	/** where this transform puts the point (x, y, 0): {x, y} */
	public float[] transform(float x, float y) {
		return new float[] { m[0] * x + m[1] * y + m[3], m[4] * x + m[5] * y + m[7] };
	}

	/** makeTranslate */
	public static Matrix4f func_226599_b_(float x, float y, float z) {
		Matrix4f result = new Matrix4f();
		result.func_226591_a_();
		result.m[3] = x;
		result.m[7] = y;
		result.m[11] = z;
		return result;
	}

	/** makeScale */
	public static Matrix4f func_226593_a_(float x, float y, float z) {
		Matrix4f result = new Matrix4f();
		result.m[0] = x;
		result.m[5] = y;
		result.m[10] = z;
		result.m[15] = 1;
		return result;
	}
}
