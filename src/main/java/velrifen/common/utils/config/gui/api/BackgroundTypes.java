package velrifen.common.utils.config.gui.api;

import net.minecraft.util.ResourceLocation;

/**
 * The tiled textures the config screen can draw behind itself.
 */
public enum BackgroundTypes
{
	PLANKS("textures/block/oak_planks.png"),
	STONE("textures/block/stone.png"),
	DIRT("textures/block/dirt.png"),
	NETHERRACK("textures/block/netherrack.png");
	
	final ResourceLocation texture;
	
	BackgroundTypes(String texture)
	{
		// No namespace in the string, so these resolve in the minecraft namespace.
		this.texture = new ResourceLocation(texture);
	}
	
	public ResourceLocation getTexture()
	{
		return texture;
	}
}
