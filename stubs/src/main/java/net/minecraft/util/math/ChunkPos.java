// Stand-in for Minecraft's ChunkPos: chunk coordinates and their packed long form (x low 32 bits, z high 32 bits).
package net.minecraft.util.math;

public class ChunkPos {
	/** x */
	public final int field_77276_a;
	/** z */
	public final int field_77275_b;

	public ChunkPos(int x, int z) {
		this.field_77276_a = x;
		this.field_77275_b = z;
	}

	public ChunkPos(long packed) {
		this(func_212578_a(packed), func_212579_b(packed));
	}

	public ChunkPos(BlockPos pos) {
		this(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
	}

	/** asLong */
	public static long func_77272_a(int x, int z) {
		return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
	}

	/** getX of a packed position */
	public static int func_212578_a(long packed) {
		return (int) (packed & 4294967295L);
	}

	/** getZ of a packed position */
	public static int func_212579_b(long packed) {
		return (int) (packed >>> 32 & 4294967295L);
	}

	/** asLong */
	public long func_201841_a() {
		return func_77272_a(field_77276_a, field_77275_b);
	}

	/** asBlockPos: the chunk's corner block at y 0 */
	public BlockPos func_206849_h() {
		return new BlockPos(field_77276_a << 4, 0, field_77275_b << 4);
	}

	/** getRegionCoordX */
	public int func_222241_h() {
		return field_77276_a >> 5;
	}

	/** getRegionCoordZ */
	public int func_222242_i() {
		return field_77275_b >> 5;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ChunkPos && ((ChunkPos) other).field_77276_a == field_77276_a && ((ChunkPos) other).field_77275_b == field_77275_b;
	}

	@Override
	public int hashCode() {
		// Minecraft hashes chunk positions by another formula, so hash-ordered collections iterate
		// in another order here.
		return 31 * field_77276_a + field_77275_b;
	}

	@Override
	public String toString() {
		return "[" + field_77276_a + ", " + field_77275_b + "]";
	}
}
