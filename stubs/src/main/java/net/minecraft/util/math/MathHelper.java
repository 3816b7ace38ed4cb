// Stand-in for Minecraft's MathHelper.
package net.minecraft.util.math;

public class MathHelper {
	/** floor */
	public static int func_76128_c(double value) {
		return (int) Math.floor(value);
	}

	/** ceil */
	public static int func_76143_f(double value) {
		return (int) Math.ceil(value);
	}

	/** ceil */
	public static int func_76123_f(float value) {
		return (int) Math.ceil(value);
	}

	/** clamp */
	public static int func_76125_a(int value, int min, int max) {
		return value < min ? min : Math.min(value, max);
	}

	/** clamp */
	public static float func_76131_a(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	/** clamp */
	public static double func_151237_a(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	/** lerp */
	public static float func_219799_g(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	/** lerp */
	public static double func_219803_d(double delta, double start, double end) {
		return start + delta * (end - start);
	}
}
