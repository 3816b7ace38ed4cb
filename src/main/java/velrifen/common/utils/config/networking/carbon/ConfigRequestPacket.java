package velrifen.common.utils.config.networking.carbon;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.impl.internal.EventHandler;

/**
 * Client to server: asks for the values of a server config, by its name (folder/name). An
 * operator gets a ConfigAnswerPacket and from then on the changes of that config.
 */
public class ConfigRequestPacket implements IPregenPacket
{
	/**
	 * Name in folder/name form, as looked up in the file watcher.
	 */
	String config;
	
	public ConfigRequestPacket()
	{
	}
	
	public ConfigRequestPacket(String config)
	{
		this.config = config;
	}
	
	@Override
	public void write(PacketBuffer buffer)
	{
		buffer.func_180714_a(config);
	}
	
	@Override
	public void read(PacketBuffer buffer)
	{
		// Must read what write wrote, in the same order.
		config = buffer.func_218666_n();
	}
	
	@Override
	public void process(PlayerEntity player)
	{
		// The level check comes first, so a player without it is never added as a viewer.
		if(!player.func_211513_k(4))
		{
			player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
			return;
		}
		ConfigHandler handler = ChunkVelrifen.FILE_WATCHER.getConfig(config);
		// An unknown config name gets no answer and no message.
		if(handler != null)
		{
			// Registered before the answer is sent, so no change made after this misses the
			// player.
			EventHandler.INSTANCE.addViewer(handler, player);
			NetworkManager.INSTANCE.sendToPlayer(new ConfigAnswerPacket(config, handler.getValues()), player);
		}
	}
}
