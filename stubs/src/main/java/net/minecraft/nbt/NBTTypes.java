// Stand-in for Minecraft's NBTTypes: reads the payload of a tag of a given type id.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

final class NBTTypes {
	static final int MAX_DEPTH = 512;

	private NBTTypes() {
	}

	/**
	 * Keeps no byte count, unlike Minecraft, whose NBTSizeTracker throws once the reads pass its
	 * quota.
	 */
	static INBT read(byte id, DataInput input, int depth) throws IOException {
		if (depth > MAX_DEPTH)
			throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
		switch (id) {
			case 0:
				return EndNBT.INSTANCE;
			case 1:
				return new ByteNBT(input.readByte());
			case 2:
				return new ShortNBT(input.readShort());
			case 3:
				return new IntNBT(input.readInt());
			case 4:
				return new LongNBT(input.readLong());
			case 5:
				return new FloatNBT(input.readFloat());
			case 6:
				return new DoubleNBT(input.readDouble());
			case 7: {
				byte[] data = new byte[length(input)];
				input.readFully(data);
				return new ByteArrayNBT(data);
			}
			case 8:
				return StringNBT.func_229705_a_(input.readUTF());
			case 9:
				return ListNBT.read(input, depth);
			case 10:
				return CompoundNBT.read(input, depth);
			case 11: {
				int[] data = new int[length(input)];
				for (int i = 0; i < data.length; i++)
					data[i] = input.readInt();
				return new IntArrayNBT(data);
			}
			case 12: {
				long[] data = new long[length(input)];
				for (int i = 0; i < data.length; i++)
					data[i] = input.readLong();
				return new LongArrayNBT(data);
			}
			default:
				throw new IOException("Unknown NBT tag type " + id);
		}
	}

	static int length(DataInput input) throws IOException {
		int length = input.readInt();
		if (length < 0)
			throw new IOException("Negative NBT array length " + length);
		return length;
	}
}
