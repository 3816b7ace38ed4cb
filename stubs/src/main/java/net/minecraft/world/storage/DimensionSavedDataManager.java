// Stand-in for Minecraft's DimensionSavedDataManager: the saved data of a dimension, loaded from and saved to its data folder.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompressedStreamTools;

public class DimensionSavedDataManager {
	private final Map<String, WorldSavedData> savedData = new LinkedHashMap<>();
	private final File folder;

	public DimensionSavedDataManager(File folder) {
		this.folder = folder;
	}

	private File getDataFile(String name) {
		return new File(folder, name + ".dat");
	}

	/** getOrCreate: the loaded data of that name, read from its file when there is one, else new */
	@SuppressWarnings("unchecked")
	public synchronized <T extends WorldSavedData> T func_215752_a(Supplier<T> factory, String name) {
		WorldSavedData data = savedData.get(name);
		if (data == null) {
			T created = factory.get();
			File file = getDataFile(name);
			if (file.isFile()) {
				try {
					created.func_76184_a(CompressedStreamTools.func_244263_a(file).func_74775_l("data"));
				} catch (IOException e) {
					// A file that fails to load throws here. Minecraft logs the error and starts
					// from new data.
					throw new IllegalStateException("Error loading saved data " + name, e);
				}
			}
			savedData.put(name, created);
			return created;
		}
		return (T) data;
	}

	/** save: writes every changed data */
	public synchronized void func_212775_b() {
		folder.mkdirs();
		for (Map.Entry<String, WorldSavedData> entry : savedData.entrySet()) {
			try {
				entry.getValue().func_215158_a(getDataFile(entry.getKey()));
			} catch (IOException e) {
				throw new IllegalStateException("Could not save data " + entry.getKey(), e);
			}
		}
	}
}
