// Stand-in for Minecraft's DedicatedServer: a server with its server.properties.
package net.minecraft.server.dedicated;

import velrifen.base.mixins.common.server.DedicatedServerMixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPropertiesProvider;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.storage.SaveFormat;

public class DedicatedServer extends MinecraftServer implements DedicatedServerMixin {
	private final ServerPropertiesProvider settings;

	public DedicatedServer(SaveFormat.LevelSave storageSource, ServerPropertiesProvider settings) {
		super(null, new DynamicRegistries.Impl(), storageSource, null, null, null, null, null, null, null);
		this.settings = settings;
		if (settings != null)
			this.motd = settings.func_219034_a().field_218990_C;
	}

	/** isDedicatedServer */
	@Override
	public boolean func_71262_S() {
		return true;
	}

	@Override
	public ServerPropertiesProvider getSettingsProvider() {
		return settings;
	}
}
