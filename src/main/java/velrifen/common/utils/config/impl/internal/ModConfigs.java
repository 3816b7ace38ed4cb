/*
 * Pairs one mod id with an ordered list of its config handlers and gives both to the config screen
 * through IModConfig; the static of method is the way to build one from loose handlers.
 */
package velrifen.common.utils.config.impl.internal;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.gui.api.IModConfig;

/**
 * The configs of one mod, as the config screen lists them.
 */
public class ModConfigs implements IModConfig
{
	final String modId;
	final List<ConfigHandler> configs;
	
	ModConfigs(String modId, List<ConfigHandler> configs)
	{
		this.modId = modId;
		this.configs = configs;
	}
	
	public static ModConfigs of(String modId, ConfigHandler... configs)
	{
		// ObjectArrayList.wrap keeps the varargs array as the list's storage, so the handlers stay
		// in argument order.
		return new ModConfigs(modId, ObjectArrayList.wrap(configs));
	}
	
	@Override
	public String getModId()
	{
		return modId;
	}
	
	@Override
	public List<ConfigHandler> getConfigs()
	{
		return configs;
	}
}
