package velrifen.common.utils.config.networking.snyc;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;

/**
 * Server to client: several changed values of a server config, by entry path, for the config
 * screen viewing it.
 */
public class BulkSyncPacket implements IPregenPacket
{
	String config;
	Map<String, String> values = new Object2ObjectLinkedOpenHashMap<>();
	
	public BulkSyncPacket()
	{
	}
	
	public BulkSyncPacket(String config, Map<String, String> values)
	{
		this.config = config;
		this.values.putAll(values);
	}
	
	@Override
	public void write(PacketBuffer buffer)
	{
		buffer.func_180714_a(config);
		IPregenPacket.writeMap(buffer, values, PacketBuffer::func_180714_a, PacketBuffer::func_180714_a);
	}
	
	@Override
	public void read(PacketBuffer buffer)
	{
		config = buffer.func_218666_n();
		IPregenPacket.readMap(buffer, values, PacketBuffer::func_218666_n, PacketBuffer::func_218666_n);
	}
	
	@Override
	public void process(PlayerEntity player)
	{
		processClient();
	}
	
	@OnlyIn(Dist.CLIENT)
	private void processClient()
	{
		Screen screen = Minecraft.func_71410_x().field_71462_r;
		if(screen instanceof ConfigSelectorScreen)
		{
			((ConfigSelectorScreen) screen).acceptServerValues(config, values, false);
		}
	}
}
