// Stand-in for Minecraft's INBT: one tag of the binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface INBT {
	/** getId: the tag type byte */
	byte func_74732_a();

	/** write: the payload, without type and name */
	void func_74734_a(DataOutput output) throws IOException;

	/** copy */
	INBT func_74737_b();

	/** getString: the value as text */
	default String func_150285_a_() {
		return toString();
	}
}
