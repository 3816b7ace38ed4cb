/*
 * Supplies minimap colors for biomes. On each resource reload it reads the JSON files under
 * minimap/biomes, each mapping biome ids to red, green and blue components, and replaces its color
 * table with the packed values. getBiomeColor returns a configured color when there is one. For an
 * unlisted biome it computes a color from the biome's dictionary types, caches it in the table and
 * remembers the id as guessed until the next reload. Both the table and the guessed set are
 * synchronized and are swapped out whole on reload.
 */
package velrifen.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.client.resources.JsonReloadListener;
import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.JSONUtils;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;

public class BiomeColors extends JsonReloadListener
{

	public static final BiomeColors INSTANCE = new BiomeColors();

	/**
	 * Maps biome id to packed color. Each reload replaces it wholesale, which also drops the
	 * colors guessed before that reload.
	 */
	private Object2IntMap<ResourceLocation> biomeColors = Object2IntMaps.synchronize(new Object2IntOpenHashMap<ResourceLocation>());
	/**
	 * Ids whose color came from guessBiomeColor rather than a data file; reset together with
	 * biomeColors on reload.
	 */
	private Set<ResourceLocation> isGuessed = Collections.synchronizedSet(new ObjectOpenHashSet<ResourceLocation>());

	public BiomeColors()
	{
		super(new Gson(), "minimap/biomes");
		this.biomeColors.defaultReturnValue(-16776961);
	}

	@Override
	protected void func_212853_a_(Map<ResourceLocation, JsonElement> result, IResourceManager manager, IProfiler profiler)
	{
		Object2IntMap<ResourceLocation> biomeColors = new Object2IntOpenHashMap<>();
		for(JsonElement element : result.values())
		{
			JsonObject obj = JSONUtils.func_151210_l(element, "Root");
			for(Entry<String, JsonElement> entry : obj.entrySet())
			{
				// Each root key is a biome id and its value an object with red, green and blue; a
				// later file or key with the same id overwrites the earlier color.
				JsonObject colorControl = JSONUtils.func_151210_l(entry.getValue(), entry.getKey());

				int red = JSONUtils.func_151215_f(colorControl.get("red"), "red");
				int green = JSONUtils.func_151215_f(colorControl.get("green"), "green");
				int blue = JSONUtils.func_151215_f(colorControl.get("blue"), "blue");

				biomeColors.put(new ResourceLocation(entry.getKey()), color(red, green, blue));
			}
		}

		// A fresh fastutil int map reports 0 for absent keys, so the constructor's default return
		// value is set again here before the swap.
		biomeColors.defaultReturnValue(-16776961);

		// The new table is filled unsynchronized and published in one assignment, so readers see
		// either the old table or the complete new one.
		this.biomeColors = Object2IntMaps.synchronize(biomeColors);
		this.isGuessed = Collections.synchronizedSet(new ObjectOpenHashSet<ResourceLocation>());
	}

	public boolean isColorGuessed(ResourceLocation id)
	{
		return isGuessed.contains(id);
	}

	public int getBiomeColor(ResourceLocation biomeId, Biome holder)
	{
		// An unlisted biome gets its guessed color stored in the table, so the guess runs once per
		// id per reload and holder is only read on a miss.
		return this.biomeColors.computeIfAbsent(biomeId, (key) ->
		{
			isGuessed.add(biomeId);
			return guessBiomeColor(holder);
		});
	}

	private static int guessBiomeColor(Biome biome)
	{
		Set<BiomeDictionary.Type> types = BiomeDictionary.getTypes(RegistryKey.func_240903_a_(Registry.field_239720_u_, biome.getRegistryName()));
		// The checks run in this order and the first match wins, so a biome tagged both NETHER and
		// FOREST comes out red.
		if(types.contains(BiomeDictionary.Type.NETHER))
		{
			return color(255, 0, 0);
		}
		else if(types.contains(BiomeDictionary.Type.RIVER) || types.contains(BiomeDictionary.Type.OCEAN))
		{
			// Green follows the biome value clamped to -1..1: -0.5 gives lerpValue(100, 140, 200,
			// -0.5) = 120 and 0.5 gives 170, while red and blue stay fixed.
			return color(13, lerpValue(100, 140, 200, MathHelper.func_76131_a(biome.func_242445_k(), -1F, 1F)), 228);
		}
		else if(types.contains(BiomeDictionary.Type.FOREST) || types.contains(BiomeDictionary.Type.JUNGLE))
		{
			return color(8, 142, 47);
		}
		else if(types.contains(BiomeDictionary.Type.SANDY))
		{
			return color(250, 215, 24);
		}
		else if(types.contains(BiomeDictionary.Type.HILLS) || types.contains(BiomeDictionary.Type.MOUNTAIN))
		{
			return color(69, 69, 69);
		}
		return color(139, 139, 139);
	}

	private static int lerpValue(int min, int start, int max, float lerp)
	{
		// A negative lerp is shifted up by one and runs from min to start, otherwise it runs from
		// start to max: -1 yields min, 0 yields start, 1 yields max, and the cast truncates.
		return (int) (lerp <= 0F ? MathHelper.func_219799_g(lerp + 1F, min, start) : MathHelper.func_219799_g(lerp, start, max));
	}

	private static int color(int r, int g, int b)
	{
		// Packs opaque alpha above blue, green and red, with red in the low byte; for example,
		// color(13, 120, 228) is 0xFFE4780D.
		return 0xFF000000 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF);
	}

}
