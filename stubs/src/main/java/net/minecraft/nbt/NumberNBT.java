// Stand-in for Minecraft's NumberNBT: a numeric tag readable as any number type.
package net.minecraft.nbt;

public abstract class NumberNBT implements INBT {
	/** getAsNumber */
	public abstract Number func_209908_j();

	/** getLong */
	public long func_150291_c() {
		return func_209908_j().longValue();
	}

	/** getInt */
	public int func_150287_d() {
		return func_209908_j().intValue();
	}

	/** getByte */
	public byte func_150290_f() {
		return func_209908_j().byteValue();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof NumberNBT && ((NumberNBT) other).func_74732_a() == func_74732_a() && ((NumberNBT) other).func_209908_j().equals(func_209908_j());
	}

	@Override
	public int hashCode() {
		return func_209908_j().hashCode();
	}

	/**
	 * Prints no type suffix, unlike Minecraft's "5L" or "3s".
	 */
	@Override
	public String toString() {
		return String.valueOf(func_209908_j());
	}
}
