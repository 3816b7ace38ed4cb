// Stand-in for Minecraft's DataPackRegistries: the data-pack contents of a world.
package net.minecraft.resources;

public class DataPackRegistries {
	private final IResourceManager resourceManager;

	public DataPackRegistries(IResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	/** getResourceManager */
	public IResourceManager func_240970_h_() {
		return resourceManager;
	}

	/** updateTags: puts the packs' tags in use; the stand-in packs define no tags */
	public void func_240971_i_() {
	}
}
