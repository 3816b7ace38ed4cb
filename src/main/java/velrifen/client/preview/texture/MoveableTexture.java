package velrifen.client.preview.texture;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.math.ChunkPos;

import velrifen.client.biomeView.utils.IAreaRenderer;

/**
 * A square map texture that can be moved around. Large sizes exceed what one GL texture may
 * hold, so the pixels live in tiles of TILE_SIZE, each allocated the first time a pixel is
 * written into it; unwritten tiles and pixels stay transparent.
 */
public class MoveableTexture {
	
	/**
	 * Tiles only exist where pixels were written, so a large, mostly empty texture costs little.
	 */
	private static final int TILE_SIZE = 512;
	
	float x;
	float y;
	int width;
	int height;
	/**
	 * Keys pack tile x and y with the same ChunkPos calls that render uses to unpack them.
	 */
	Long2ObjectMap<Tile> tiles = new Long2ObjectLinkedOpenHashMap<>();
	
	public MoveableTexture(int size) {
		this.width = size;
		this.height = size;
		this.centerTexture();
	}
	
	public float getX() {
		return this.x;
	}
	
	public float getY() {
		return this.y;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void moveTexture(float xOffset, float yOffset) {
		this.x += xOffset;
		this.y += yOffset;
	}
	
	/**
	 * Drops the old pixels; the new size starts empty.
	 */
	public void resizeTexture(int size) {
		this.clearTexture();
		this.width = size;
		this.height = size;
	}
	
	/**
	 * Puts the texture's centre at the origin.
	 */
	public void centerTexture() {
		// Size 1000 gives x = y = -500.
		this.x = -this.width / 2F;
		this.y = -this.height / 2F;
	}
	
	public void clearTexture() {
		for(Tile tile : this.tiles.values()) {
			tile.delete();
		}
		this.tiles.clear();
	}
	
	/**
	 * Frees the GL textures and pixel memory; the texture can still be drawn into afterwards.
	 */
	public void removeTexture() {
		// Tiles are simply dropped; setPixels makes new ones on demand.
		this.clearTexture();
	}
	
	/**
	 * Writes a block of ABGR pixels with its top left corner at (x, y); pixels outside the
	 * texture are skipped. They show after the next uploadTexture.
	 */
	public void setPixels(int x, int y, int width, int height, int[] colors) {
		for(int j = 0; j < height; j++) {
			int pixelY = y + j;
			if(pixelY < 0 || pixelY >= this.height) continue;
			for(int i = 0; i < width; i++) {
				int pixelX = x + i;
				if(pixelX < 0 || pixelX >= this.width) continue;
				// Pixel coordinates are never negative here, so / and % give tile and offset.
				// Pixel 1300 is tile 2, column 276.
				long key = ChunkPos.func_77272_a(pixelX / TILE_SIZE, pixelY / TILE_SIZE);
				Tile tile = this.tiles.get(key);
				if(tile == null) {
					tile = new Tile();
					this.tiles.put(key, tile);
				}
				// colors is row by row, width * height long.
				tile.image.func_195700_a(pixelX % TILE_SIZE, pixelY % TILE_SIZE, colors[j * width + i]);
				tile.dirty = true;
			}
		}
	}
	
	/**
	 * Sends changed tiles to the GPU; client thread only.
	 */
	public void uploadTexture() {
		for(Tile tile : this.tiles.values()) {
			if(tile.dirty) tile.upload();
		}
	}
	
	/**
	 * Draws every tile at its place, offset by the texture position, with blending so unwritten
	 * pixels stay see-through.
	 */
	public void render(IAreaRenderer renderer, MatrixStack matrix) {
		GlStateManager.func_227740_m_();
		// Colour blends by source alpha, while the destination alpha takes the source alpha (ONE,
		// ZERO).
		RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		for(Long2ObjectMap.Entry<Tile> entry : this.tiles.long2ObjectEntrySet()) {
			Tile tile = entry.getValue();
			// Tiles written but not yet uploaded have no texture and are skipped.
			if(tile.textureId == -1) continue;
			GlStateManager.func_227760_t_(tile.textureId);
			long key = entry.getLongKey();
			// Tile (1, 2) is drawn at x + 512, y + 1024.
			renderer.renderArea(matrix, this.x + ChunkPos.func_212578_a(key) * TILE_SIZE, this.y + ChunkPos.func_212579_b(key) * TILE_SIZE, TILE_SIZE, TILE_SIZE);
		}
		GlStateManager.func_227737_l_();
	}
	
	static class Tile {
		/**
		 * Each tile owns its image memory until delete.
		 */
		NativeImage image = new NativeImage(TILE_SIZE, TILE_SIZE, true);
		int textureId = -1;
		boolean dirty = false;
		
		void upload() {
			// The GL texture is made on the first upload, so this runs on the client thread.
			if(this.textureId == -1) {
				this.textureId = TextureUtil.func_225678_a_();
				TextureUtil.func_225681_a_(this.textureId, 0, TILE_SIZE, TILE_SIZE);
			}
			GlStateManager.func_227760_t_(this.textureId);
			// Sends the whole tile each time, even when a single pixel changed.
			this.image.func_195697_a(0, 0, 0, false);
			this.dirty = false;
		}
		
		void delete() {
			if(this.textureId != -1) TextureUtil.func_225679_a_(this.textureId);
			this.textureId = -1;
			// A deleted tile is unusable. clearTexture drops it from the map, so a new one is
			// made.
			this.image.close();
		}
	}
}
