/*
 * Carries several changed server config values to the client and hands them to the open config
 * screen with false as the last argument, where the full answer packet passes true.
 */
package velrifen.common.utils.config.networking.snyc;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;
import velrifen.common.utils.config.networking.carbon.ConfigValuesPacket;

/**
 * Server to client: several changed values of a server config, by entry path, for the config
 * screen viewing it.
 */
public class BulkSyncPacket extends ConfigValuesPacket
{
	public BulkSyncPacket()
	{
	}
	
	public BulkSyncPacket(String config, Map<String, String> values)
	{
		super(config, values);
	}
	
	@Override
	public void process(PlayerEntity player)
	{
		// Runs on the receiving client; the player argument is not used.
		processClient();
	}
	
	@OnlyIn(Dist.CLIENT)
	private void processClient()
	{
		Screen screen = Minecraft.func_71410_x().field_71462_r;
		// Any other screen means the config is not being viewed, so the values are dropped.
		if(screen instanceof ConfigSelectorScreen)
		{
			((ConfigSelectorScreen) screen).acceptServerValues(config, values, false);
		}
	}
}
