// Stand-in for Minecraft's SectionPos: a 16x16x16 chunk section and its packed long form (22 bits x, 22 bits z, 20 bits y).
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3i;

public class SectionPos extends Vector3i {
	private SectionPos(int x, int y, int z) {
		super(x, y, z);
	}

	/** of: from a packed long */
	public static SectionPos func_218170_a(long packed) {
		return new SectionPos(func_218173_b(packed), func_218172_c(packed), func_218153_d(packed));
	}

	/** asLong */
	public static long func_218166_b(int x, int y, int z) {
		return ((long) x & 4194303L) << 42 | (long) y & 1048575L | ((long) z & 4194303L) << 20;
	}

	/** extractX */
	public static int func_218173_b(long packed) {
		return (int) (packed >> 42);
	}

	/** extractY */
	public static int func_218172_c(long packed) {
		return (int) (packed << 44 >> 44);
	}

	/** extractZ */
	public static int func_218153_d(long packed) {
		return (int) (packed << 22 >> 42);
	}

	/** asChunkPos */
	public ChunkPos func_218155_u() {
		return new ChunkPos(x, z);
	}
}
