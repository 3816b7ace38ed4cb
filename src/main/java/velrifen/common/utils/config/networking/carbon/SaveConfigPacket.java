package velrifen.common.utils.config.networking.carbon;

import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.PlayerEntity;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.impl.internal.EventHandler;

/**
 * Client to server: the values an operator edited in a server config, by entry path. The server
 * sets and saves them and sends the changes to everyone viewing that config.
 */
public class SaveConfigPacket extends ConfigValuesPacket
{
	public SaveConfigPacket()
	{
	}
	
	public SaveConfigPacket(String config, Map<String, String> values)
	{
		super(config, values);
	}
	
	@Override
	public void process(PlayerEntity player)
	{
		// The same level check as the request, so only players passing it can write a config.
		if(!player.func_211513_k(4))
		{
			player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
			return;
		}
		ConfigHandler handler = ChunkVelrifen.FILE_WATCHER.getConfig(config);
		if(handler == null)
		{
			return;
		}
		// Only values that really changed come back; an empty list still saves but sends nothing.
		List<ConfigEntry> changed = handler.applyValues(values);
		handler.save();
		// Added before sendChanges, so the sender's own screen also gets the accepted values back.
		EventHandler.INSTANCE.addViewer(handler, player);
		EventHandler.INSTANCE.sendChanges(handler, changed);
	}
}
