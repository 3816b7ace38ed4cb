/*
 * Base of the answer, save and bulk sync packets. write sends the config name and then the map of
 * entry paths to value strings; read fills them back in the same order.
 */
package velrifen.common.utils.config.networking.carbon;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;

import net.minecraft.network.PacketBuffer;

import velrifen.common.networking.IPregenPacket;

/**
 * The values of a config by entry path, as the config packets carry them both ways.
 */
public abstract class ConfigValuesPacket implements IPregenPacket
{
	protected String config;
	/**
	 * Created at construction so that a packet built empty still has a map for read to fill; the
	 * linked map keeps entries in insertion order.
	 */
	protected Map<String, String> values = new Object2ObjectLinkedOpenHashMap<>();
	
	public ConfigValuesPacket()
	{
	}
	
	public ConfigValuesPacket(String config, Map<String, String> values)
	{
		this.config = config;
		// putAll copies the entries, so later changes to the caller's map don't reach the packet.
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
		// Must mirror write step for step: the name first, then the map with strings for both keys
		// and values.
		IPregenPacket.readMap(buffer, values, PacketBuffer::func_218666_n, PacketBuffer::func_218666_n);
	}
}
