// Stand-in for Minecraft's DedicatedServer: a server with its server.properties.
package net.minecraft.server.dedicated;

import velrifen.base.mixins.common.server.DedicatedServerMixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerPropertiesProvider;
import net.minecraft.world.storage.SaveFormat;

public class DedicatedServer extends MinecraftServer implements DedicatedServerMixin {
	private final ServerPropertiesProvider settings;

	public DedicatedServer(SaveFormat.LevelSave storageSource, ServerPropertiesProvider settings) {
		super(storageSource);
		this.settings = settings;
	}

	@Override
	public ServerPropertiesProvider getSettingsProvider() {
		return settings;
	}
}
