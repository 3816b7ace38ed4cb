// Stand-in for Minecraft's LongNBT: a long tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Prints the bare number, like 5, not Minecraft's 5L.
 */
public class LongNBT extends NumberNBT {
	private final long value;

	LongNBT(long value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 4;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeLong(value);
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
