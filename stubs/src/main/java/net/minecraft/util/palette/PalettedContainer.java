// Stand-in for Minecraft's PalettedContainer: 16x16x16 values stored as indices into a palette of the distinct values.
package net.minecraft.util.palette;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call locks here, so threads wait; Minecraft's container throws on access from two threads
 * at once.
 */
public class PalettedContainer<T> {
	private final List<T> palette = new ArrayList<>();
	private final short[] indices = new short[4096];

	/** @param defaultValue the value every position starts with */
	public PalettedContainer(T defaultValue) {
		palette.add(defaultValue);
	}

	private static int index(int x, int y, int z) {
		return y << 8 | z << 4 | x;
	}

	/** get */
	public synchronized T func_186016_a(int x, int y, int z) {
		return palette.get(indices[index(x, y, z)]);
	}

	/** swap: sets a value and returns the one it replaces */
	public synchronized T func_222639_b(int x, int y, int z, T value) {
		int id = palette.indexOf(value);
		if (id < 0) {
			id = palette.size();
			palette.add(value);
		}
		int index = index(x, y, z);
		T old = palette.get(indices[index]);
		indices[index] = (short) id;
		return old;
	}

	/** count: each value present with the number of positions holding it */
	public synchronized void func_225497_a(ICountConsumer<T> consumer) {
		int[] counts = new int[palette.size()];
		for (short id : indices)
			counts[id]++;
		for (int id = 0; id < counts.length; id++)
			if (counts[id] > 0)
				consumer.accept(palette.get(id), counts[id]);
	}

	/** the stand-in's stored form: fills palette with the values in use and indices with each position's index into it */
	public synchronized void export(List<T> usedPalette, int[] usedIndices) {
		int[] remap = new int[palette.size()];
		java.util.Arrays.fill(remap, -1);
		for (int i = 0; i < 4096; i++) {
			int id = indices[i];
			if (remap[id] < 0) {
				remap[id] = usedPalette.size();
				usedPalette.add(palette.get(id));
			}
			usedIndices[i] = remap[id];
		}
	}

	/** the stand-in's stored form read back: replaces every value by palette[indices[position]] */
	public synchronized void load(List<T> newPalette, int[] newIndices) {
		palette.clear();
		palette.addAll(newPalette);
		for (int i = 0; i < 4096; i++)
			indices[i] = (short) newIndices[i];
	}

	public interface ICountConsumer<T> {
		void accept(T value, int count);
	}
}
