package velrifen.client.preview.data;

import java.nio.ByteBuffer;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.biome.Biome;

import velrifen.client.preview.PreviewScreen;
import velrifen.client.utils.BiomeColors;

/**
 * What the preview keeps of one generated chunk: the surface height and map colour of each block
 * column (index z*16+x), one biome id per 4x4 cell (index (z/4)*4+x/4), the slime chunk flag and
 * whether its lighting is done. Colours are in NativeImage order (ABGR).
 */
public class ChunkData {
	
	/**
	 * Progress view colours: lit chunks green, chunks still waiting for light dark red, as in the
	 * progress bars of the preview screen.
	 */
	public static final int LIT_COLOR = 0xFF00FF00;
	/**
	 * ABGR, so the low byte 0xB2 is the red channel.
	 */
	public static final int GENERATED_COLOR = 0xFF0000B2;
	
	/**
	 * Bits of the first byte of a CHUNK_DATA record. A record whose first byte lacks FLAG_PRESENT
	 * reads as no chunk.
	 */
	private static final int FLAG_PRESENT = 1;
	private static final int FLAG_SLIME = 2;
	private static final int FLAG_DONE = 4;
	
	final int x;
	final int z;
	final int[] heights;
	final int[] colors;
	final int[] biomes;
	final boolean slimeChunk;
	/**
	 * Set by setDone on the processor thread and read on others, hence volatile.
	 */
	volatile boolean done;
	
	public ChunkData(int x, int z, int[] heights, int[] colors, int[] biomes, boolean slimeChunk, boolean done) {
		this.x = x;
		this.z = z;
		this.heights = heights;
		this.colors = colors;
		this.biomes = biomes;
		this.slimeChunk = slimeChunk;
		this.done = done;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getZ() {
		return this.z;
	}
	
	public int[] getHeights() {
		return this.heights;
	}
	
	/**
	 * The biome of a 4x4 cell from the preview server's registry; null when the id is unknown or
	 * no preview server is loaded.
	 */
	public Biome getBiome(int cell) {
		// A negative id means no biome was found when the chunk arrived.
		int id = this.biomes[cell];
		return id < 0 || PreviewScreen.REGISTRY == null ? null : PreviewScreen.REGISTRY.func_148745_a(id);
	}
	
	public boolean isSlimeChunk() {
		return this.slimeChunk;
	}
	
	public boolean isDone() {
		return this.done;
	}
	
	public void setDone() {
		this.done = true;
	}
	
	/**
	 * The pixel colour of a block column in a view: 0 blocks, 1 biomes, 2 heights, anything else
	 * the progress view. 0 (transparent) where there is nothing to show.
	 */
	public int getColor(int view, int index) {
		switch(view) {
			case 0:
				return this.colors[index];
			case 1:
				// Block index to cell index: z 9, x 6 is cell (2 << 2) | 1 = 9.
				Biome biome = this.getBiome(((index >> 6) << 2) | ((index & 15) >> 2));
				if(biome == null) return 0;
				ResourceLocation id = PreviewScreen.REGISTRY.func_177774_c(biome);
				return id == null ? 0 : BiomeColors.INSTANCE.getBiomeColor(id, biome);
			case 2:
				// Clamped to 0..255 so any height gives a grey level. All three channels get the
				// same value, so channel order does not matter: height 70 gives 0xFF464646.
				int value = Math.max(0, Math.min(255, this.heights[index]));
				return 0xFF000000 | value << 16 | value << 8 | value;
			default:
				return this.done ? LIT_COLOR : GENERATED_COLOR;
		}
	}
	
	/**
	 * Writes this chunk into a CHUNK_DATA and a HEIGHT_DATA record (see IFileProvider.FileType).
	 */
	public void write(ByteBuffer chunk, ByteBuffer heights) {
		// Both buffers must hold their type's full record, with 16 biomes and 256 colours, or the
		// puts overflow. The flips leave each buffer readable from byte 0 to the record end.
		chunk.clear();
		chunk.put((byte)(FLAG_PRESENT | (this.slimeChunk ? FLAG_SLIME : 0) | (this.done ? FLAG_DONE : 0)));
		for(int biome : this.biomes) chunk.putInt(biome);
		for(int color : this.colors) chunk.putInt(color);
		chunk.flip();
		heights.clear();
		// Heights are stored as shorts and read back signed.
		for(int height : this.heights) heights.putShort((short)height);
		heights.flip();
	}
	
	/**
	 * Reads what write produced; null when the chunk record is empty.
	 */
	public static ChunkData read(int x, int z, ByteBuffer chunk, ByteBuffer heights) {
		// Absolute get, so the flag byte is read whatever the buffer's position is.
		int flags = chunk.get(0);
		if((flags & FLAG_PRESENT) == 0) return null;
		chunk.position(1);
		int[] biomes = new int[16];
		for(int i = 0; i < 16; i++) biomes[i] = chunk.getInt();
		int[] colors = new int[256];
		for(int i = 0; i < 256; i++) colors[i] = chunk.getInt();
		int[] height = new int[256];
		heights.position(0);
		for(int i = 0; i < 256; i++) height[i] = heights.getShort();
		return new ChunkData(x, z, height, colors, biomes, (flags & FLAG_SLIME) != 0, (flags & FLAG_DONE) != 0);
	}
	
	/**
	 * Scales the three colour channels by factor (below 1 darkens), keeping alpha.
	 */
	public static int darker(int color, float factor) {
		// Meant for factors up to 1. For example, channel 200 at 0.8 gives 160.
		int a = color >>> 24;
		int c1 = (int)((color >> 16 & 255) * factor);
		int c2 = (int)((color >> 8 & 255) * factor);
		int c3 = (int)((color & 255) * factor);
		return a << 24 | c1 << 16 | c2 << 8 | c3;
	}
	
	/**
	 * The inverse of darker: divides the channels by factor, capped at 255, keeping alpha.
	 */
	public static int brighter(int color, float factor) {
		int a = color >>> 24;
		// Channel 200 at 0.8 gives 250. Channel 220 gives 275, which is capped to 255.
		int c1 = Math.min(255, (int)((color >> 16 & 255) / factor));
		int c2 = Math.min(255, (int)((color >> 8 & 255) / factor));
		int c3 = Math.min(255, (int)((color & 255) / factor));
		return a << 24 | c1 << 16 | c2 << 8 | c3;
	}
}
