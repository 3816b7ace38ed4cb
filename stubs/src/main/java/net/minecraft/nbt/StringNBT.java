// Stand-in for Minecraft's StringNBT: a text tag (modified UTF-8 on disk).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringNBT implements INBT {
	private final String value;

	private StringNBT(String value) {
		this.value = value;
	}

	/** valueOf */
	public static StringNBT func_229705_a_(String value) {
		if (value == null)
			throw new NullPointerException("Null string not allowed");
		return new StringNBT(value);
	}

	@Override
	public byte func_74732_a() {
		return 8;
	}

	@Override
	public void func_74734_a(DataOutput output) throws IOException {
		output.writeUTF(value);
	}

	@Override
	public INBT func_74737_b() {
		return this;
	}

	@Override
	public String func_150285_a_() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof StringNBT && ((StringNBT) other).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		// Always uses double quotes, unlike Minecraft, which uses single quotes for text whose
		// first quote mark is a double quote.
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
