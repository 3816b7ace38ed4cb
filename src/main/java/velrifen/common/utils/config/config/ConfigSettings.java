package velrifen.common.utils.config.config;

import java.nio.file.Path;

/**
 * Where a config file lives: a folder below the base folder its proxy gives.
 */
public class ConfigSettings
{
	/**
	 * The config folder itself, always available.
	 */
	static final IConfigProxy DEFAULT = configDir -> configDir;
	
	/**
	 * Empty means the file sits directly in the base folder, and the handler name has no folder
	 * part.
	 */
	final String folder;
	final IConfigProxy proxy;
	
	ConfigSettings(String folder, IConfigProxy proxy)
	{
		this.folder = folder;
		this.proxy = proxy;
	}
	
	public static ConfigSettings withFolder(String folder)
	{
		return new ConfigSettings(folder, DEFAULT);
	}
	
	public interface IConfigProxy
	{
		/**
		 * The folder the config's own folder goes into, or null while there is none (a per-world
		 * config without a running server).
		 */
		Path getBaseFolder(Path configDir);
	}
}
