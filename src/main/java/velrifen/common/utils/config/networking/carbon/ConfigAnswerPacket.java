/*
 * On the client, hands the full value map of a requested server config to the open
 * ConfigSelectorScreen; the empty constructor leaves the inherited fields for read to fill.
 */
package velrifen.common.utils.config.networking.carbon;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;

/**
 * Server to client: every value of a server config, by entry path, for the open config screen.
 */
public class ConfigAnswerPacket extends ConfigValuesPacket
{
	public ConfigAnswerPacket()
	{
	}
	
	public ConfigAnswerPacket(String config, Map<String, String> values)
	{
		super(config, values);
	}
	
	@Override
	public void process(PlayerEntity player)
	{
		// The player argument is unused; the work sits in a client-only method.
		processClient();
	}
	
	@OnlyIn(Dist.CLIENT)
	private void processClient()
	{
		Screen screen = Minecraft.func_71410_x().field_71462_r;
		// If the screen was closed before the answer arrived, the values are dropped; true sets
		// this full answer apart from the sync packets, which pass false.
		if(screen instanceof ConfigSelectorScreen)
		{
			((ConfigSelectorScreen) screen).acceptServerValues(config, values, true);
		}
	}
}
