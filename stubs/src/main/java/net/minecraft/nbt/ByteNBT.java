// Stand-in for Minecraft's ByteNBT: a byte tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteNBT extends NumberNBT {
	private final byte value;

	ByteNBT(byte value) {
		this.value = value;
	}

	@Override
	public byte func_74732_a() {
		return 1;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeByte(value);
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
