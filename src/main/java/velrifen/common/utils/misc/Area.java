package velrifen.common.utils.misc;

import java.util.BitSet;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.ChunkPos;

/**
 * A rectangle of chunks from min to max, both included.
 */
public class Area {
	int minX;
	int minZ;
	int maxX;
	int maxZ;
	
	/**
	 * Square of side 2 * radius + 1. Radius 2 around (10, -3) gives x 8 to 12 and z -5 to -1.
	 */
	public Area(ChunkPos center, int radius) {
		this.minX = center.field_77276_a - radius;
		this.minZ = center.field_77275_b - radius;
		this.maxX = center.field_77276_a + radius;
		this.maxZ = center.field_77275_b + radius;
	}
	
	public Area(ChunkPos min, ChunkPos max) {
		// Corners may be given in any order; min and max are sorted per axis.
		this.minX = Math.min(min.field_77276_a, max.field_77276_a);
		this.minZ = Math.min(min.field_77275_b, max.field_77275_b);
		this.maxX = Math.max(min.field_77276_a, max.field_77276_a);
		this.maxZ = Math.max(min.field_77275_b, max.field_77275_b);
	}
	
	/**
	 * The bounding box of the set chunks of a region, bit i being local x = i % 32, z = i / 32
	 * from the region's first chunk. With no bit set it is that first chunk.
	 */
	public Area(ChunkPos regionStart, BitSet chunks) {
		int lowX = 31, lowZ = 31, highX = 0, highZ = 0;
		// Bits from 1024 up lie outside a 32 by 32 region and are skipped. Bit 37 is x 5, z 1.
		for(int i = chunks.nextSetBit(0); i >= 0 && i < 1024; i = chunks.nextSetBit(i + 1)) {
			lowX = Math.min(lowX, i % 32);
			lowZ = Math.min(lowZ, i / 32);
			highX = Math.max(highX, i % 32);
			highZ = Math.max(highZ, i / 32);
		}
		// Only true when no bit was set, since the start values are inverted.
		if(lowX > highX) {
			lowX = highX = 0;
			lowZ = highZ = 0;
		}
		this.minX = regionStart.field_77276_a + lowX;
		this.minZ = regionStart.field_77275_b + lowZ;
		this.maxX = regionStart.field_77276_a + highX;
		this.maxZ = regionStart.field_77275_b + highZ;
	}
	
	public Area(PacketBuffer buffer) {
		// Reads the four values in the order write puts them.
		this.minX = buffer.func_150792_a();
		this.minZ = buffer.func_150792_a();
		this.maxX = buffer.func_150792_a();
		this.maxZ = buffer.func_150792_a();
	}
	
	public void write(PacketBuffer buffer) {
		buffer.func_150787_b(this.minX);
		buffer.func_150787_b(this.minZ);
		buffer.func_150787_b(this.maxX);
		buffer.func_150787_b(this.maxZ);
	}
	
	public int getMinX() {
		return this.minX;
	}
	
	public int getMinZ() {
		return this.minZ;
	}
	
	public int getMaxX() {
		return this.maxX;
	}
	
	public int getMaxZ() {
		return this.maxZ;
	}
}
