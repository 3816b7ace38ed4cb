/*
 * Pools 512x512 GL textures for map tiles keyed by a long position. allocateTexture reuses a
 * released texture first, otherwise creates one while fewer than total are allocated, and returns
 * null at the cap. releaseTexture clears the texture to grey and keeps it for reuse. Each
 * MiniTexture is filled by prepCache, then addPixel calls, then uploadImage, which pushes the CPU
 * image to the GL texture and frees it.
 */
package velrifen.client.biomeView.texture;

import com.mojang.blaze3d.platform.GlStateManager;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class TextureManager {

	Long2ObjectMap<MiniTexture> allocatedTextures = new Long2ObjectLinkedOpenHashMap<>();
	ObjectArrayList<MiniTexture> freeTextures = new ObjectArrayList<>();
	NativeImage helper = new NativeImage(512, 512, true);
	/**
	 * Cap on allocated textures, beyond which allocateTexture returns null when no freed texture
	 * is left.
	 */
	int total = 2048;

	public MiniTexture allocateTexture(long position) {
		// A position may hold only one texture, so asking again throws rather than replacing the
		// map entry.
		if (allocatedTextures.containsKey(position)) {
			throw new IllegalStateException("You already allocated a texture why allocate more?");
		}
		if (!freeTextures.isEmpty()) {
			MiniTexture texture = freeTextures.pop();
			allocatedTextures.put(position, texture);
			return texture;
		}
		if (allocatedTextures.size() < total) {
			MiniTexture texture = new MiniTexture(512, 512);
			allocatedTextures.put(position, texture);
			return texture;
		}
		return null;
	}

	public void releaseTexture(long position) {
		MiniTexture texture = allocatedTextures.remove(position);
		if (texture == null) {
			return;
		}
		if (allocatedTextures.size() >= total) {
			texture.deleteTexture();
			return;
		}
		texture.clearTexture();
		freeTextures.push(texture);
	}

	public void delete() {
		allocatedTextures.values().forEach(MiniTexture::deleteTexture);
		freeTextures.forEach(MiniTexture::deleteTexture);
		allocatedTextures.clear();
		freeTextures.clear();
		helper.close();
	}

	public boolean hasFreeTextures() {
		return freeTextures.size() > 0;
	}

	public class MiniTexture {
		int width;
		int height;
		int textureId;
		NativeImage cache;

		public MiniTexture(int width, int height) {
			this.width = width;
			this.height = height;
			this.textureId = TextureUtil.func_225678_a_();
			TextureUtil.func_225681_a_(textureId, 0, width, height);
			clearTexture();
		}

		public void bindTexture() {
			GlStateManager.func_227760_t_(textureId);
		}

		public void deleteTexture() {
			// -1 marks a deleted texture, so later deleteTexture calls do nothing and prepCache no
			// longer creates a cache.
			if (textureId == -1) {
				return;
			}
			TextureUtil.func_225679_a_(textureId);
			textureId = -1;
		}

		public void prepCache() {
			if (this.textureId == -1) {
				return;
			}
			this.cache = new NativeImage(width, height, true);
		}

		public boolean isPrepped() {
			return cache != null;
		}

		public void addPixel(int x, int y, int color) {
			// Requires prepCache first, because cache is null otherwise.
			cache.func_195700_a(x, y, color);
		}

		public void releaseCache() {
			if (cache == null) {
				return;
			}
			cache.close();
			cache = null;
		}

		/**
		 * Binds this texture, uploads the cache through func_195697_a and then frees the cache, so
		 * prepCache must run again before the next upload.
		 */
		public void uploadImage() {
			GlStateManager.func_227760_t_(textureId);
			cache.func_195697_a(0, 0, 0, false);
			cache.close();
			cache = null;
		}

		/**
		 * Clears the texture by attaching it to a temporary framebuffer and clearing to opaque
		 * grey (0.545 per channel). It then restores the game's main framebuffer and a viewport
		 * matching the window size.
		 */
		public void clearTexture() {
			int frame = GL30.glGenFramebuffers();
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frame);
			GL11.glViewport(0, 0, 4096, 4096);
			GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
			GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, textureId, 0);
			GL11.glClearColor(0.545F, 0.545F, 0.545F, 1.0F);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			GL30.glDeleteFramebuffers(frame);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, Minecraft.func_71410_x().func_147110_a().field_147616_f);
			MainWindow window = Minecraft.func_71410_x().func_228018_at_();
			GL11.glViewport(0, 0, window.func_198109_k(), window.func_198091_l());
		}
	}
}
