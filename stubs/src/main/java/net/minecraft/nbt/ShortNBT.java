// Stand-in for Minecraft's ShortNBT: a short tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Prints the bare number, like 5, not Minecraft's 5s.
 */
public class ShortNBT extends NumberNBT {
	private final short value;

	ShortNBT(short value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 2;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeShort(value);
	}

	@Override
	public INBT func_74737_b() {
		return this;
	}

	@Override
	public Number func_209908_j() {
		return value;
	}
}
