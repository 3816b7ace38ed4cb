// Stand-in for Minecraft's LongArrayNBT: a long[] tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayNBT implements INBT {
	private final long[] data;

	public LongArrayNBT(long[] data) {
		this.data = data;
	}

	/** getAsLongArray */
	public long[] func_197652_h() {
		return data;
	}

	@Override
	public byte func_74732_a() {
		return 12;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeInt(data.length);
		for (long value : data)
			output.writeLong(value);
	}

	@Override
	public INBT func_74737_b() {
		return new LongArrayNBT(data.clone());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LongArrayNBT && Arrays.equals(((LongArrayNBT) other).data, data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		// Prints as [1, 2], not as Minecraft's SNBT [L;1L,2L].
		return Arrays.toString(data);
	}
}
