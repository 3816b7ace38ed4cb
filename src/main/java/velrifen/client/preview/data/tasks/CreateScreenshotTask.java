package velrifen.client.preview.data.tasks;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;

import velrifen.client.preview.PreviewScreen;
import velrifen.client.preview.ScreenshotScreen;
import velrifen.client.preview.data.ChunkData;
import velrifen.client.preview.world.WorldData;
import velrifen.client.utils.StructureIcons;
import velrifen.common.structures.StructureRef;

/**
 * Writes one PNG of a previewed dimension, one pixel per block, covering the generated chunks
 * inside the preview area. Everything the task needs from the client thread is copied when it is
 * created, so it runs on its own.
 */
public class CreateScreenshotTask implements Runnable {
	
	private static final String[] VIEW_NAMES = {"blocks", "biomes", "heights"};
	/**
	 * Structures are marked by a square of this size: a grey background like the preview's, with
	 * a colour taken from the structure id inside.
	 */
	private static final int MARKER_SIZE = 24;
	/**
	 * ARGB with alpha 0x80, so about half of this grey is mixed in.
	 */
	private static final int MARKER_BACKGROUND = 0x805A5A5A;
	
	WorldData data;
	File folder;
	ScreenshotScreen.ScreenshotEntry entry;
	Set<ResourceLocation> spammy;
	List<StructureRef> structures;
	LongList chunks;
	
	public CreateScreenshotTask(WorldData data, File folder, ScreenshotScreen.ScreenshotEntry entry, Set<ResourceLocation> spammy) {
		this.data = data;
		this.folder = folder;
		this.entry = entry;
		// Copied so the client thread can keep changing its own set and list while this runs.
		this.spammy = new ObjectOpenHashSet<>(spammy);
		this.structures = new ObjectArrayList<>(data.getStructures());
		this.chunks = data.getChunks();
	}
	
	@Override
	public void run() {
		// The image spans the bounding box of chunks inside the area. Chunks in that box that are
		// missing stay transparent.
		int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		LongList inside = new LongArrayList();
		for(int i = 0; i < this.chunks.size(); i++) {
			long pos = this.chunks.getLong(i);
			int x = ChunkPos.func_212578_a(pos), z = ChunkPos.func_212579_b(pos);
			if(!this.data.isInside(x, z)) continue;
			inside.add(pos);
			minX = Math.min(minX, x);
			minZ = Math.min(minZ, z);
			maxX = Math.max(maxX, x);
			maxZ = Math.max(maxZ, z);
		}
		// No file is written when no chunk is inside.
		if(inside.isEmpty()) return;
		int view = this.entry.getType();
		// For example, chunks x -2..1 give an image (1 - (-2) + 1) * 16 = 64 pixels wide.
		BufferedImage image = new BufferedImage((maxX - minX + 1) * 16, (maxZ - minZ + 1) * 16, BufferedImage.TYPE_INT_ARGB);
		for(int i = 0; i < inside.size(); i++) {
			long pos = inside.getLong(i);
			int chunkX = ChunkPos.func_212578_a(pos), chunkZ = ChunkPos.func_212579_b(pos);
			// May read from the store on this thread. A chunk not found is left transparent.
			ChunkData chunk = this.data.getData(chunkX, chunkZ);
			if(chunk == null) continue;
			boolean slime = this.entry.showSlimeChunks() && chunk.isSlimeChunk();
			int offsetX = (chunkX - minX) * 16, offsetZ = (chunkZ - minZ) * 16;
			for(int index = 0; index < 256; index++) {
				// getColor returns ABGR. It is converted before blending and setRGB, which work in
				// ARGB.
				int color = toARGB(chunk.getColor(view, index));
				if(slime) color = blend(color, PreviewScreen.SLIME_COLOR);
				image.setRGB(offsetX + (index & 15), offsetZ + (index >> 4), color);
			}
		}
		if(this.entry.showStructures()) {
			// Block coordinates of the image's top left pixel. Structure bounds are block
			// coordinates, too.
			int originX = minX * 16, originZ = minZ * 16;
			for(StructureRef ref : this.structures) {
				ResourceLocation id = ref.getId();
				if(StructureIcons.INSTANCE.isHidden(id) || (!this.entry.showSpam() && this.spammy.contains(id))) continue;
				int[] bounds = ref.getBounds();
				// Centre of the structure bounds, as the preview places its icons.
				int centerX = bounds[0] + (bounds[3] - bounds[0]) / 2 - originX;
				int centerZ = bounds[2] + (bounds[5] - bounds[2]) / 2 - originZ;
				// The colour is forced opaque, using the low 24 bits of the id's hash.
				this.drawMarker(image, centerX, centerZ, 0xFF000000 | id.hashCode() & 0xFFFFFF);
			}
		}
		ResourceLocation dimension = this.data.getDimension().func_240901_a_();
		// The name ends at seconds, so two shots with the same settings in the same second share
		// one file.
		File file = new File(this.folder, dimension.func_110624_b() + "_" + dimension.func_110623_a().replace('/', '_') + "_" + VIEW_NAMES[Math.max(0, Math.min(2, view))] + (this.entry.hasOverlays() ? "_overlays" : "") + "_" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
		try {
			this.folder.mkdirs();
			ImageIO.write(image, "png", file);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	private void drawMarker(BufferedImage image, int centerX, int centerZ, int color) {
		int half = MARKER_SIZE / 2;
		// Draws a 24x24 square from -12 to 11. The inner part, where |x + 0.5| < 6, is x -6..5:
		// 12x12 and centred.
		for(int z = -half; z < half; z++) {
			for(int x = -half; x < half; x++) {
				int pixelX = centerX + x, pixelZ = centerZ + z;
				// Markers near an edge are clipped, not moved.
				if(pixelX < 0 || pixelZ < 0 || pixelX >= image.getWidth() || pixelZ >= image.getHeight()) continue;
				boolean inner = Math.abs(x + 0.5) < half / 2 && Math.abs(z + 0.5) < half / 2;
				image.setRGB(pixelX, pixelZ, inner ? color : blend(image.getRGB(pixelX, pixelZ), MARKER_BACKGROUND));
			}
		}
	}
	
	/**
	 * NativeImage order (ABGR) to the ARGB a BufferedImage takes.
	 */
	private static int toARGB(int color) {
		// Swaps the red and blue bytes: 0xFF0000B2 becomes 0xFFB20000.
		return color & 0xFF00FF00 | (color & 0xFF) << 16 | (color >> 16 & 0xFF);
	}
	
	/**
	 * Lays an ARGB overlay over an ARGB colour by the overlay's alpha; over a transparent pixel
	 * the overlay stays as it is.
	 */
	private static int blend(int color, int overlay) {
		// Alpha 0x80 is 128 / 255, about 0.5: base 100 under top 200 gives 150. The result is
		// always opaque.
		float alpha = (overlay >>> 24) / 255F;
		int result = 0xFF000000;
		for(int shift = 0; shift < 24; shift += 8) {
			int base = color >> shift & 255, top = overlay >> shift & 255;
			result |= (int)(base + (top - base) * alpha) << shift;
		}
		return (color >>> 24) == 0 ? overlay : result;
	}
}
