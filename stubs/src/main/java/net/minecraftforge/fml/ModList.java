// Stand-in for Forge's ModList: the ids of the loaded mods.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.forgespi.language.ModFileScanData;

public class ModList {
	/**
	 * The instance exists from class load here; Forge's ModList.get gives null until the mod list
	 * has been built.
	 */
	private static final ModList INSTANCE = new ModList();
	private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
	private final List<ModFileScanData> scanData = new CopyOnWriteArrayList<>();

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(String modId) {
		return mods.containsKey(modId);
	}

	public Optional<? extends ModContainer> getModContainerById(String modId) {
		return Optional.ofNullable(mods.get(modId));
	}

	public List<ModFileScanData> getAllScanData() {
		return scanData;
	}

	public void addMod(ModContainer container) {
		mods.put(container.getModInfo().getModId(), container);
	}

	public void addScanData(ModFileScanData data) {
		scanData.add(data);
	}
}
