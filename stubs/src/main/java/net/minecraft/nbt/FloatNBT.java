// Stand-in for Minecraft's FloatNBT: a float tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatNBT extends NumberNBT {
	private final float value;

	FloatNBT(float value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 5;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeFloat(value);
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
