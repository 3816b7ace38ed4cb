// Stand-in for Minecraft's IntNBT: a int tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntNBT extends NumberNBT {
	private final int value;

	IntNBT(int value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 3;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeInt(value);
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
