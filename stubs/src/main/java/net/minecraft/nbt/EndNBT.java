// Stand-in for Minecraft's EndNBT: the tag that ends a compound, and the type of an empty list.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndNBT implements INBT {
	public static final EndNBT INSTANCE = new EndNBT();

	private EndNBT() {
	}

	@Override
	public byte func_74732_a() {
		return 0;
	}

	@Override
	public void func_74734_a(DataOutput output) {
	}

	@Override
	public INBT func_74737_b() {
		return this;
	}

	@Override
	public String toString() {
		return "END";
	}
}
