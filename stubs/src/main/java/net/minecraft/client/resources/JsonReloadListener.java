// Stand-in for Minecraft's JsonReloadListener: reads every <folder>/*.json of the packs, keyed by namespace:name.
package net.minecraft.client.resources;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IResource;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public abstract class JsonReloadListener extends ReloadListener<Map<ResourceLocation, JsonElement>> {
	private final Gson gson;
	private final String folder;

	public JsonReloadListener(Gson gson, String folder) {
		this.gson = gson;
		this.folder = folder;
	}

	@Override
	protected Map<ResourceLocation, JsonElement> func_212854_a_(IResourceManager resourceManager, IProfiler profiler) {
		Map<ResourceLocation, JsonElement> result = new HashMap<>();
		for (ResourceLocation file : resourceManager.func_199003_a(folder, name -> name.endsWith(".json"))) {
			String path = file.func_110623_a();
			ResourceLocation id = new ResourceLocation(file.func_110624_b(), path.substring(folder.length() + 1, path.length() - 5));
			try (IResource resource = resourceManager.func_199002_a(file); Reader reader = new InputStreamReader(resource.func_199027_b(), StandardCharsets.UTF_8)) {
				JsonElement element = gson.fromJson(reader, JsonElement.class);
				// An empty or unparsable file fails the whole load here, while Minecraft logs and
				// skips such a file; a duplicate throws in both.
				if (element == null || result.put(id, element) != null)
					throw new IllegalStateException("Duplicate or empty data file " + id);
			} catch (Exception e) {
				throw new IllegalStateException("Couldn't parse data file " + id + " from " + file, e);
			}
		}
		return result;
	}
}
