// Stand-in for Minecraft's WorldSavedData: named data of a world, kept in data/<name>.dat as gzipped NBT {data, DataVersion}.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

public abstract class WorldSavedData {
	private final String name;
	private boolean dirty;

	public WorldSavedData(String name) {
		this.name = name;
	}

	/** read */
	public abstract void func_76184_a(CompoundNBT nbt);

	/** write */
	public abstract CompoundNBT func_189551_b(CompoundNBT compound);

	/** markDirty */
	public void func_76185_a() {
		func_76186_a(true);
	}

	/** setDirty */
	public void func_76186_a(boolean dirty) {
		this.dirty = dirty;
	}

	/** save: writes the file when the data changed */
	public void func_215158_a(File file) throws IOException {
		if (!dirty)
			return;
		CompoundNBT root = new CompoundNBT();
		root.func_218657_a("data", func_189551_b(new CompoundNBT()));
		// The DataVersion is fixed here. Minecraft writes the running game's world version.
		root.func_74768_a("DataVersion", 2586);
		CompressedStreamTools.func_244264_a(root, file);
		func_76186_a(false);
	}

	@Override
	public String toString() {
		return name;
	}
}
