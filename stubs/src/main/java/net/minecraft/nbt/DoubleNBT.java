// Stand-in for Minecraft's DoubleNBT: a double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleNBT extends NumberNBT {
	private final double value;

	DoubleNBT(double value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 6;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeDouble(value);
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
