// Stand-in for Minecraft's Vector2f.
package net.minecraft.util.math.vector;

public class Vector2f {
	/** ZERO */
	public static final Vector2f field_189974_a = new Vector2f(0, 0);
	/** the zero vector the minimap takes for "no mouse position" */
	public static final Vector2f field_189977_d = new Vector2f(0, 0);
	/** x, y */
	public final float field_189982_i, field_189983_j;

	public Vector2f(float x, float y) {
		this.field_189982_i = x;
		this.field_189983_j = y;
	}
}
