/*
 * Holds one large map image split into GPU textures of 4096 by 4096 pixels, stored column by
 * column at index ySize * x + y. addPixels copies a small square block into a reusable staging
 * image and uploads it into the tile covering the given pixel. render draws every tile through a
 * caller-supplied callback, sizing each tile's screen rectangle and texture limits so partly used
 * last tiles are not stretched. removeTexture frees the textures and staging images, after which
 * addPixels returns early.
 */
package velrifen.client.info;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MiniMapTexture {
    int width;
    int height;
    int xSize;
    int ySize;
    int[] textures;
    /**
     * Share of the drawn size one full tile takes; after the constructor, the full shares plus the
     * last share add up to 1.
     */
    float xRange, yRange;
    float xLastRange, yLastRange;
    /**
     * One staging image per factor 0, 1 and 2, each 16 >> factor pixels square.
     */
    NativeImage[] helpers = {
            new NativeImage(16, 16, true),
            new NativeImage(8, 8, true),
            new NativeImage(4, 4, true)
    };

    public MiniMapTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.generateTexture(width, height);
        this.xRange = 1F / this.xSize;
        // The last tile may be only partly covered. With two tiles and a width of 6144, xRange is
        // 0.5 and xLastRange is 0.25. The next line then raises xRange to 0.5 / 0.75 = 4096 / 6144.
        this.xLastRange = xRange * Math.min(1F, (width - ((this.xSize - 1) * 4096F)) / 4096F);
        this.xRange /= (this.xSize - 1) * this.xRange + this.xLastRange;
        // Same normalisation for rows; with a single row render never reads yRange, since no row
        // counts as full.
        this.yRange = 1F / this.ySize;
        this.yLastRange = this.yRange * Math.min(1F, (height - ((this.ySize - 1) * 4096F)) / 4096F);
        this.yRange /= (this.ySize - 1) * this.yRange + this.yLastRange;
    }

    private void generateTexture(int width, int height) {
        // Tile counts round up, so a width of 5000 needs two columns.
        this.xSize = MathHelper.func_76143_f(width / 4096D);
        this.ySize = MathHelper.func_76143_f(height / 4096D);
        this.textures = new int[this.xSize * this.ySize];
        for (int x = 0; x < this.xSize; x++) {
            for (int y = 0; y < this.ySize; y++) {
                int index = this.ySize * x + y;
                this.textures[index] = TextureUtil.func_225678_a_();
                // Each tile gets its own texture id and full 4096 by 4096 storage, even where the
                // map covers only part of it.
                TextureUtil.func_225681_a_(this.textures[index], 0, 4096, 4096);
            }
        }
    }

    public void addPixels(int x, int y, int[] data, int factor) {
        NativeImage image = helpers[factor];
        if (image == null)
            return;
        // Factors 0, 1 and 2 give blocks of 16, 8 and 4 pixels. Data is read row by row, so factor
        // 1 reads data[pixelY * 8 + pixelX] and needs at least 64 entries.
        int width = 16 >> factor;
        int height = width;
        for (int pixelY = 0; pixelY < height; pixelY++) {
            for (int pixelX = 0; pixelX < width; pixelX++) {
                int pixel = data[pixelY * width + pixelX];
                image.func_195700_a(pixelX, pixelY, pixel);
            }
        }
        int textureId = this.getTexture(x, y);
        // Ids are set to -1 by removeTexture.
        if (textureId == -1)
            return;
        GlStateManager.func_227760_t_(textureId);
        // The block lands at the pixel's offset inside its tile: an x of 5000 writes at column 904
        // of the second tile column.
        image.func_195697_a(0, x % 4096, y % 4096, false);
    }

    public void render(int xPos, int yPos, int width, int height, ITextureRenderer renderer) {
        // Full tiles get xRange of the drawn width each, and the last tile gets the remainder. For
        // a width of 96 and the values above, that is 64 and 32.
        float xFull = this.xRange * width * (this.xSize - 1);
        // Math.max keeps a single tile from dividing by zero; xFull is then 0 and that tile takes
        // the whole width as xEnd.
        float xFullPer = xFull / Math.max(this.xSize - 1, 1);
        float xEnd = width - xFull;
        float yFull = this.yRange * height * (this.ySize - 1);
        float yFullPer = yFull / Math.max(this.ySize - 1, 1);
        float yEnd = height - yFull;
        for (int x = 0; x < this.xSize; x++)
            for (int y = 0; y < this.ySize; y++) {
                // Fraction of this tile the map covers: for a width of 6144 the second column gets
                // 0.5.
                float maxU = Math.min(1F, (this.width - x * 4096F) / 4096F);
                float maxV = Math.min(1F, (this.height - y * 4096F) / 4096F);
                // Tiles the map does not reach are skipped.
                if (maxU <= 0 || maxV <= 0) {
                    continue;
                }
                GlStateManager.func_227760_t_(this.textures[this.ySize * x + y]);
                renderer.render(xPos + xFullPer * x, yPos + yFullPer * y, x + 1 == this.xSize ? xEnd : xFullPer, y + 1 == this.ySize ? yEnd : yFullPer, maxU, maxV);
            }
    }

    public int getTexture(int x, int y) {
        // Coordinates are clamped to the map, then divided into tile column and row; with one row,
        // an x of 5000 and a y of 100 give index 1.
        return this.textures[MathHelper.func_76125_a(x, 0, this.width) / 4096 * this.ySize + MathHelper.func_76125_a(y, 0, this.height) / 4096];
    }

    public void removeTexture() {
        for (int i = 0; i < this.textures.length; i++)
            if (this.textures[i] != -1) {
                TextureUtil.func_225679_a_(this.textures[i]);
                // Marking freed ids as -1 keeps a second call from deleting them again.
                this.textures[i] = -1;
            }
        for (int i = 0; i < this.helpers.length; i++) {
            if(this.helpers[i] != null) {
                this.helpers[i].close();
                this.helpers[i] = null;
            }
        }
    }

    /**
     * Called once per tile with that tile already bound, giving the screen rectangle and the
     * highest texture coordinates to sample.
     */
    public interface ITextureRenderer {
        void render(float x, float y, float width, float height, float maxU, float maxV);
    }
}
