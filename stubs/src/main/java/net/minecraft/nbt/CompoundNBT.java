// Stand-in for Minecraft's CompoundNBT: named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundNBT {
	private final Map<String, Object> tags = new LinkedHashMap<>();

	/** putIntArray */
	public void func_197646_a(String key, int[] value) {
		tags.put(key, value);
	}

	/** getIntArray */
	public int[] func_74759_k(String key) {
		Object value = tags.get(key);
		return value instanceof int[] ? (int[]) value : new int[0];
	}

	/** contains */
	public boolean func_74764_b(String key) {
		return tags.containsKey(key);
	}
}
