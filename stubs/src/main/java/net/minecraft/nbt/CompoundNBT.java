// Stand-in for Minecraft's CompoundNBT: named tags; typed getters give a default for a missing key or another type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundNBT implements INBT {
	/**
	 * Keeps keys in the order they were put, so writing and toString follow that order; the game's
	 * compound keeps its tags in a HashMap, whose order follows the key hashes instead.
	 */
	private final Map<String, INBT> tags = new LinkedHashMap<>();

	static CompoundNBT read(DataInput input, int depth) throws IOException {
		CompoundNBT compound = new CompoundNBT();
		byte type;
		while ((type = input.readByte()) != 0) {
			String key = input.readUTF();
			compound.tags.put(key, NBTTypes.read(type, input, depth + 1));
		}
		return compound;
	}

	@Override
	public byte func_74732_a() {
		return 10;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		for (Map.Entry<String, INBT> entry : tags.entrySet()) {
			output.writeByte(entry.getValue().func_74732_a());
			output.writeUTF(entry.getKey());
			entry.getValue().func_74734_a(output);
		}
		output.writeByte(0);
	}

	/** copy: a deep copy */
	@Override
	public CompoundNBT func_74737_b() {
		CompoundNBT copy = new CompoundNBT();
		for (Map.Entry<String, INBT> entry : tags.entrySet())
			copy.tags.put(entry.getKey(), entry.getValue().func_74737_b());
		return copy;
	}

	/** put */
	public INBT func_218657_a(String key, INBT value) {
		if (value == null)
			throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return tags.put(key, value);
	}

	/** contains */
	public boolean func_74764_b(String key) {
		return tags.containsKey(key);
	}

	private NumberNBT number(String key) {
		INBT tag = tags.get(key);
		return tag instanceof NumberNBT ? (NumberNBT) tag : null;
	}

	/** putByte */
	public void func_74774_a(String key, byte value) {
		tags.put(key, new ByteNBT(value));
	}

	/** getByte */
	public byte func_74771_c(String key) {
		NumberNBT tag = number(key);
		return tag == null ? 0 : tag.func_150290_f();
	}

	/** putBoolean: stored as a byte */
	public void func_74757_a(String key, boolean value) {
		func_74774_a(key, (byte) (value ? 1 : 0));
	}

	/** getBoolean */
	public boolean func_74767_n(String key) {
		return func_74771_c(key) != 0;
	}

	/** putInt */
	public void func_74768_a(String key, int value) {
		tags.put(key, new IntNBT(value));
	}

	/** getInt */
	public int func_74762_e(String key) {
		NumberNBT tag = number(key);
		return tag == null ? 0 : tag.func_150287_d();
	}

	/** putLong */
	public void func_74772_a(String key, long value) {
		tags.put(key, new LongNBT(value));
	}

	/** getLong */
	public long func_74763_f(String key) {
		NumberNBT tag = number(key);
		return tag == null ? 0L : tag.func_150291_c();
	}

	/** putString */
	public void func_74778_a(String key, String value) {
		tags.put(key, StringNBT.func_229705_a_(value));
	}

	/** getString */
	public String func_74779_i(String key) {
		INBT tag = tags.get(key);
		return tag instanceof StringNBT ? tag.func_150285_a_() : "";
	}

	/** putIntArray */
	public void func_197646_a(String key, int[] value) {
		tags.put(key, new IntArrayNBT(value));
	}

	/** getIntArray */
	public int[] func_74759_k(String key) {
		INBT tag = tags.get(key);
		return tag instanceof IntArrayNBT ? ((IntArrayNBT) tag).func_150302_c() : new int[0];
	}

	/** putLongArray */
	public void func_197644_a(String key, long[] value) {
		tags.put(key, new LongArrayNBT(value));
	}

	/** getLongArray */
	public long[] func_197645_o(String key) {
		INBT tag = tags.get(key);
		return tag instanceof LongArrayNBT ? ((LongArrayNBT) tag).func_197652_h() : new long[0];
	}

	/** getCompound: the nested compound, or a new empty one */
	public CompoundNBT func_74775_l(String key) {
		INBT tag = tags.get(key);
		return tag instanceof CompoundNBT ? (CompoundNBT) tag : new CompoundNBT();
	}

	/** getList: the list if its elements have the type (or it is empty), else a new empty list */
	public ListNBT func_150295_c(String key, int type) {
		INBT tag = tags.get(key);
		if (!(tag instanceof ListNBT))
			return new ListNBT();
		ListNBT list = (ListNBT) tag;
		return list.isEmpty() || list.get(0).func_74732_a() == type ? list : new ListNBT();
	}

	/** putUniqueId: stored as four ints */
	public void func_186854_a(String key, UUID id) {
		long most = id.getMostSignificantBits();
		long least = id.getLeastSignificantBits();
		func_197646_a(key, new int[] { (int) (most >> 32), (int) most, (int) (least >> 32), (int) least });
	}

	/** hasUniqueId */
	public boolean func_186855_b(String key) {
		INBT tag = tags.get(key);
		return tag instanceof IntArrayNBT && ((IntArrayNBT) tag).func_150302_c().length == 4;
	}

	/** getUniqueId */
	public UUID func_186857_a(String key) {
		int[] ints = func_74759_k(key);
		if (ints.length != 4)
			throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
		return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CompoundNBT && ((CompoundNBT) other).tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		// Gives Map's text form, such as {a=1, b=2}, not the game's SNBT text.
		return tags.toString();
	}
}
