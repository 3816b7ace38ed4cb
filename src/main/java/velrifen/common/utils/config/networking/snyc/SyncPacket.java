/*
 * Sends one changed entry of a server config as three strings: config name, entry path and value.
 * On the client it wraps the entry and value in a one-entry map, so the config screen takes the
 * same acceptServerValues call as for the bulk packet.
 */
package velrifen.common.utils.config.networking.snyc;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.common.networking.IPregenPacket;
import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;

/**
 * Server to client: one changed value of a server config, for the config screen viewing it.
 */
public class SyncPacket implements IPregenPacket
{
	/**
	 * All three fields stay null until the full constructor or read sets them.
	 */
	String config;
	String entry;
	String value;
	
	public SyncPacket()
	{
	}
	
	public SyncPacket(String config, String entry, String value)
	{
		this.config = config;
		this.entry = entry;
		this.value = value;
	}
	
	@Override
	public void write(PacketBuffer buffer)
	{
		// write and read must keep the same order of config, entry, value; swapping either side
		// would mix the fields up.
		buffer.func_180714_a(config);
		buffer.func_180714_a(entry);
		buffer.func_180714_a(value);
	}
	
	@Override
	public void read(PacketBuffer buffer)
	{
		config = buffer.func_218666_n();
		entry = buffer.func_218666_n();
		value = buffer.func_218666_n();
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
		// Object2ObjectMaps.singleton builds a one-entry map from the entry path and value;
		// without an open config screen the value is dropped.
		if(screen instanceof ConfigSelectorScreen)
		{
			((ConfigSelectorScreen) screen).acceptServerValues(config, Object2ObjectMaps.singleton(entry, value), false);
		}
	}
}
