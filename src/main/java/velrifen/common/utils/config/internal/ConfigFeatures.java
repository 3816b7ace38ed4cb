package velrifen.common.utils.config.internal;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.common.utils.config.gui.api.IModConfig;
import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;

/**
 * Entry points into the config screen. The method exists only on the client, so only client code
 * may call it.
 */
public class ConfigFeatures
{
	/**
	 * Opens the config screen on the local config at the section named by the path, for example
	 * ("client", "minimap"); the screen returns to the one open now.
	 */
	@OnlyIn(Dist.CLIENT)
	public static void openLocalConfigFolder(IModConfig config, String... sectionPath)
	{
		Minecraft minecraft = Minecraft.func_71410_x();
		minecraft.func_147108_a(new ConfigSelectorScreen(config, minecraft.field_71462_r).openSection(sectionPath));
	}
}
