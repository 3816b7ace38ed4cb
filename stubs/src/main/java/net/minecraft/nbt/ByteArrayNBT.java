// Stand-in for Minecraft's ByteArrayNBT: a byte[] tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayNBT implements INBT {
	private final byte[] data;

	public ByteArrayNBT(byte[] data) {
		this.data = data;
	}

	@Override
	public byte func_74732_a() {
		return 7;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeInt(data.length);
		output.write(data);
	}

	@Override
	public INBT func_74737_b() {
		return new ByteArrayNBT(data.clone());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ByteArrayNBT && Arrays.equals(((ByteArrayNBT) other).data, data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		// Shows only the length; the game lists each byte, as in [B;1B,2B].
		return "[B;" + data.length + " bytes]";
	}
}
