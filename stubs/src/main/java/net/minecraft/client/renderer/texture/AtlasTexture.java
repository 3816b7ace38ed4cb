// Stand-in for Minecraft's AtlasTexture: images stitched into one sheet, here one equal cell per image in a row.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class AtlasTexture extends Texture {
	private final ResourceLocation location;
	private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

	public AtlasTexture(ResourceLocation location) {
		this.location = location;
	}

	/** getTextureLocation */
	public ResourceLocation func_229223_g_() {
		return location;
	}

	/** stitch */
	public SheetData func_229220_a_(IResourceManager manager, Stream<ResourceLocation> images, IProfiler profiler, int mipmapLevel) {
		// No image is read, unlike Minecraft, which packs sprites by their pixel size: each of n
		// distinct names gets a full-height column 1/n wide.
		List<ResourceLocation> names = images.distinct().collect(Collectors.toList());
		SheetData data = new SheetData();
		for (int i = 0; i < names.size(); i++)
			data.sprites.add(new TextureAtlasSprite(names.get(i), (float) i / names.size(), (float) (i + 1) / names.size(), 0, 1));
		return data;
	}

	/** upload */
	public void func_215260_a(SheetData data) {
		sprites.clear();
		for (TextureAtlasSprite sprite : data.sprites)
			sprites.put(sprite.func_195668_m(), sprite);
	}

	/** getSprite */
	public TextureAtlasSprite func_195424_a(ResourceLocation name) {
		// An unknown name gives null here; Minecraft gives the missing-texture sprite.
		return sprites.get(name);
	}

	public static class SheetData {
		final List<TextureAtlasSprite> sprites = new java.util.ArrayList<>();
	}
}
