// Stand-in for Minecraft's ListNBT: a list of tags that all have one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends AbstractList<INBT> implements INBT {
	private final List<INBT> tags = new ArrayList<>();
	private byte tagType;

	static ListNBT read(DataInput input, int depth) throws IOException {
		byte type = input.readByte();
		int length = input.readInt();
		if (type == 0 && length > 0)
			throw new IOException("Missing type on ListNBT");
		ListNBT list = new ListNBT();
		list.tagType = type;
		for (int i = 0; i < length; i++)
			list.tags.add(NBTTypes.read(type, input, depth + 1));
		return list;
	}

	@Override
	public byte func_74732_a() {
		return 9;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeByte(tags.isEmpty() ? 0 : tagType);
		output.writeInt(tags.size());
		for (INBT tag : tags)
			tag.func_74734_a(output);
	}

	@Override
	public INBT func_74737_b() {
		ListNBT copy = new ListNBT();
		copy.tagType = tagType;
		for (INBT tag : tags)
			copy.tags.add(tag.func_74737_b());
		return copy;
	}

	/** getCompound: the element as a compound, or an empty one */
	public CompoundNBT func_150305_b(int index) {
		INBT tag = index >= 0 && index < tags.size() ? tags.get(index) : null;
		return tag instanceof CompoundNBT ? (CompoundNBT) tag : new CompoundNBT();
	}

	/** getIntArray: the element as an int[], or an empty one */
	public int[] func_150306_c(int index) {
		INBT tag = index >= 0 && index < tags.size() ? tags.get(index) : null;
		return tag instanceof IntArrayNBT ? ((IntArrayNBT) tag).func_150302_c() : new int[0];
	}

	/** getString: the element's text, or "" */
	public String func_150307_f(int index) {
		INBT tag = index >= 0 && index < tags.size() ? tags.get(index) : null;
		return tag == null ? "" : tag instanceof StringNBT ? tag.func_150285_a_() : tag.toString();
	}

	private void checkType(INBT tag) {
		if (tag.func_74732_a() == 0)
			throw new UnsupportedOperationException("Can't add an end tag to a list");
		if (!tags.isEmpty() && tag.func_74732_a() != tagType)
			throw new UnsupportedOperationException("Trying to add tag of type " + tag.func_74732_a() + " to list of " + tagType);
		tagType = tag.func_74732_a();
	}

	@Override
	public INBT get(int index) {
		return tags.get(index);
	}

	@Override
	public INBT set(int index, INBT tag) {
		// Replacing the only element clears the type first, so set can change a one-element list's
		// type; the game's set keeps the type and throws on a mismatch.
		if (tags.size() == 1 && index == 0)
			tagType = 0;
		checkType(tag);
		return tags.set(index, tag);
	}

	@Override
	public void add(int index, INBT tag) {
		checkType(tag);
		tags.add(index, tag);
	}

	@Override
	public INBT remove(int index) {
		return tags.remove(index);
	}

	@Override
	public int size() {
		return tags.size();
	}

	@Override
	public String toString() {
		// ArrayList's text form, with ", " between elements; the game joins them with a bare
		// comma.
		return tags.toString();
	}
}
