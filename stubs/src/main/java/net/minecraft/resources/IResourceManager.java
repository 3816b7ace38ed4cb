// Stand-in for Minecraft's IResourceManager: lists and opens the assets of the loaded packs.
package net.minecraft.resources;

import java.io.IOException;
import java.util.Collection;
import java.util.function.Predicate;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
	/** getResource */
	IResource func_199002_a(ResourceLocation location) throws IOException;

	/** getAllResourceLocations: every resource under a folder whose file name passes the filter */
	Collection<ResourceLocation> func_199003_a(String path, Predicate<String> filter);
}
