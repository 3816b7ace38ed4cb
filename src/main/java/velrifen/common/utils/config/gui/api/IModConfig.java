package velrifen.common.utils.config.gui.api;

import java.util.List;

import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.impl.internal.ModConfigs;

/**
 * A mod's configs as the config screen edits them.
 */
public interface IModConfig
{
	String getModId();
	
	List<ConfigHandler> getConfigs();
	
	/**
	 * A mod config holding the single given handler, under the given mod id.
	 */
	static IModConfig carbon(String modId, ConfigHandler handler)
	{
		return ModConfigs.of(modId, handler);
	}
}
