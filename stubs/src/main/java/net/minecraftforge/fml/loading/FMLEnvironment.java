// Stand-in for Forge's FMLEnvironment: the side the game runs as, set by the starts.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
	/**
	 * Writable here, unlike Forge's final field set at launch.
	 */
	public static Dist dist = Dist.DEDICATED_SERVER;
}
