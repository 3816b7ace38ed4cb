// Stand-in for Minecraft's MutableBoundingBox: an integer box between two corners (both inclusive).
package net.minecraft.util.math;

import net.minecraft.nbt.IntArrayNBT;
import net.minecraft.util.math.vector.Vector3i;

public class MutableBoundingBox {
	/** minX, minY, minZ, maxX, maxY, maxZ */
	public int field_78897_a, field_78895_b, field_78896_c, field_78893_d, field_78894_e, field_78892_f;

	public MutableBoundingBox(int x1, int y1, int z1, int x2, int y2, int z2) {
		// The corners are sorted here, unlike Minecraft's constructor, which stores them as given.
		this.field_78897_a = Math.min(x1, x2);
		this.field_78895_b = Math.min(y1, y2);
		this.field_78896_c = Math.min(z1, z2);
		this.field_78893_d = Math.max(x1, x2);
		this.field_78894_e = Math.max(y1, y2);
		this.field_78892_f = Math.max(z1, z2);
	}

	/** func_215126_f: the centre */
	public Vector3i func_215126_f() {
		return new Vector3i(field_78897_a + (field_78893_d - field_78897_a + 1) / 2, field_78895_b + (field_78894_e - field_78895_b + 1) / 2, field_78896_c + (field_78892_f - field_78896_c + 1) / 2);
	}

	/** toNBTTagIntArray: minX, minY, minZ, maxX, maxY, maxZ */
	public IntArrayNBT func_151535_h() {
		return new IntArrayNBT(new int[] { field_78897_a, field_78895_b, field_78896_c, field_78893_d, field_78894_e, field_78892_f });
	}
}
