package velrifen.common.utils.config.impl;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.common.utils.config.config.ConfigSettings;

/**
 * Puts a config into the serverconfig folder of the running world. Such a config is loaded when
 * the server starts and unloaded when it stops; without a server it has no file.
 */
public class PerWorldProxy implements ConfigSettings.IConfigProxy
{
	/**
	 * Shared instance; getBaseFolder keeps no state, so one instance serves every config.
	 */
	public static final PerWorldProxy INSTANCE = new PerWorldProxy();
	
	@Override
	public Path getBaseFolder(Path configDir)
	{
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// Null when no server runs, so callers must handle a config without a folder. The folder
		// sits beside the one the server resolves.
		return server == null ? null : server.func_240776_a_(FolderName.field_237253_i_).getParent().resolve("serverconfig");
	}
	
	public static boolean isProxy(ConfigSettings.IConfigProxy proxy)
	{
		// False for null.
		return proxy instanceof PerWorldProxy;
	}
}
