/*
 * Maps structure ids to minimap icon sprites stitched into a dedicated texture atlas. init must
 * run first to create the atlas and register it with the texture manager. Each resource reload
 * then reads the JSON files under minimap/structures on the calling thread and stitches the
 * referenced icons on the background executor. It waits at the reload stage barrier, and finally,
 * on the game executor, uploads the atlas and rebuilds the sprite map and hidden set. Structures
 * whose icon path is hidden are recorded as hidden instead of getting a sprite, and getSprite
 * falls back to the icon mapped for minecraft:unknown.
 */
package velrifen.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.client.renderer.texture.AtlasTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IFutureReloadListener;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.JSONUtils;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@OnlyIn(Dist.CLIENT)
public class StructureIcons implements IFutureReloadListener
{
	private static final Logger LOGGER = LogManager.getLogger();

	public static final StructureIcons INSTANCE = new StructureIcons();

	AtlasTexture textureAtlas;
	Gson gson = new Gson();
	/**
	 * Structure ids whose icon entry names the hidden marker; cleared and refilled on each load.
	 */
	Set<ResourceLocation> hiddenStructures = new ObjectOpenHashSet<ResourceLocation>();

	/**
	 * Maps structure id to its stitched icon; the linked map keeps the order in which structures
	 * were gathered.
	 */
	Map<ResourceLocation, TextureAtlasSprite> sprites = new Object2ObjectLinkedOpenHashMap<ResourceLocation, TextureAtlasSprite>();
	/**
	 * Sprite of minecraft:unknown from the last load, or null when no data file maps that id.
	 */
	TextureAtlasSprite defaultValue;

	public void init(TextureManager manager)
	{
		this.textureAtlas = new AtlasTexture(new ResourceLocation("pregen_expansion", "structure_icons"));
		// Registers the atlas under its own location, the same one getTexture returns for binding.
		manager.func_229263_a_(textureAtlas.func_229223_g_(), this.textureAtlas);
	}

	@Override
	public CompletableFuture<Void> func_215226_a(IFutureReloadListener.IStage stage, IResourceManager resourceManager, IProfiler preparationsProfiler, IProfiler reloadProfiler, Executor backgroundExecutor, Executor gameExecutor)
	{
		// Gathering runs synchronously on the calling thread before any async step, and its map is
		// shared by the stitching and loading stages.
		Map<ResourceLocation, ResourceLocation> mapped = gatherTextures(resourceManager);
		return CompletableFuture.supplyAsync(() ->
			{
				return this.textureAtlas.func_229220_a_(resourceManager, filterTextures(mapped), preparationsProfiler, 0);
			}, backgroundExecutor).thenCompose(stage::func_216872_a).thenAcceptAsync((data) ->
				{
					// Runs on the game executor after the stage barrier, so the upload and sprite
					// swap happen only once every listener has finished preparing.
					loadData(data, mapped);
				}, gameExecutor);
	}

	public ResourceLocation getTexture()
	{
		return textureAtlas.func_229223_g_();
	}

	public boolean isHidden(ResourceLocation id)
	{
		// A null id also counts as hidden.
		return hiddenStructures.contains(id) || id == null;
	}

	public TextureAtlasSprite getSprite(ResourceLocation id)
	{
		// Unmapped ids, hidden ones included, get defaultValue, which can be null.
		return sprites.getOrDefault(id, defaultValue);
	}

	private void loadData(AtlasTexture.SheetData preps, Map<ResourceLocation, ResourceLocation> structuresToIcons)
	{
		// The stitched sheet is applied first so the sprite lookups below find the new icons.
		this.textureAtlas.func_215260_a(preps);
		sprites.clear();
		hiddenStructures.clear();
		for(Entry<ResourceLocation, ResourceLocation> entry : structuresToIcons.entrySet())
		{
			ResourceLocation value = entry.getValue();
			// Only the path is compared, so an icon in any namespace with the path hidden marks
			// its structure hidden.
			if(value.func_110623_a().equals("hidden"))
			{
				this.hiddenStructures.add(entry.getKey());
			}
			else
			{
				// Duplicate structure keys were already collapsed during gathering, so each
				// structure gets exactly one sprite here.
				this.sprites.put(entry.getKey(), this.textureAtlas.func_195424_a(value));
			}
		}
		this.defaultValue = this.sprites.get(new ResourceLocation("minecraft:unknown"));
	}

	private Stream<ResourceLocation> filterTextures(Map<ResourceLocation, ResourceLocation> images)
	{
		Set<ResourceLocation> locations = new ObjectLinkedOpenHashSet<>(images.values());
		// Drops the minecraft:hidden marker so it is not requested as a texture; the linked set
		// also removes duplicate icons while keeping their order.
		locations.remove(new ResourceLocation("hidden"));
		return locations.stream();
	}

	private Map<ResourceLocation, ResourceLocation> gatherTextures(IResourceManager manager)
	{
		Map<ResourceLocation, ResourceLocation> map = new Object2ObjectLinkedOpenHashMap<ResourceLocation, ResourceLocation>();

		for(ResourceLocation fileId : manager.func_199003_a("minimap/structures", (name) ->
			{
				return name.endsWith(".json");
			}))
		{
			// Strips the folder prefix with its slash and the 5-character .json suffix for the log
			// message, so minimap/structures/villages.json becomes villages.
			ResourceLocation fileLocation = new ResourceLocation(fileId.func_110624_b(), fileId.func_110623_a().substring("minimap/structures".length() + 1, fileId.func_110623_a().length() - 5));
			try(Reader reader = new BufferedReader(new InputStreamReader(manager.func_199002_a(fileId).func_199027_b())))
			{
				JsonObject object = JSONUtils.func_193839_a(gson, reader, JsonObject.class);
				for(Entry<String, JsonElement> structureEntry : object.entrySet())
				{
					// Each root key is a structure id and its string value the icon location; a
					// later file overwrites an earlier entry for the same structure.
					map.put(new ResourceLocation(structureEntry.getKey()), new ResourceLocation(JSONUtils.func_151206_a(structureEntry.getValue(), structureEntry.getKey())));
				}
			}
			catch(Exception exception)
			{
				// A file that fails to open or parse is logged and skipped, but entries put before
				// the failure stay in the map.
				LOGGER.error("Couldn't parse data file {} from {}", fileLocation, fileId, exception);
			}
		}

		return map;
	}
}
