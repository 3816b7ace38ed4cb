/*
 * Bundles the registries, save and pack manager of one loaded seed for NoWorldProvider.setSeed;
 * the config and datapack registries are read from the pack manager on each call rather than
 * stored.
 */
package velrifen.client.biomeView.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

public class WorldStem {

	DynamicRegistries registries;
	SaveFormat.LevelSave save;
	Minecraft.PackManager pack;

	public WorldStem(DynamicRegistries registries, SaveFormat.LevelSave save, Minecraft.PackManager pack) {
		this.registries = registries;
		this.save = save;
		this.pack = pack;
	}

	public DynamicRegistries getRegistries() {
		return registries;
	}

	public SaveFormat.LevelSave getSave() {
		return save;
	}

	public IServerConfiguration getConfig() {
		return pack.func_238226_c_();
	}

	public DataPackRegistries getDatapack() {
		return pack.func_238225_b_();
	}
}
