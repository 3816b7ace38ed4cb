// Stand-in for Minecraft's PortalInfo: where and how an entity comes out of a dimension change.
package net.minecraft.block;

import net.minecraft.util.math.vector.Vector3d;

public class PortalInfo {
	/** pos, motion */
	public final Vector3d field_222505_a, field_222506_b;
	/** rotationYaw, rotationPitch */
	public final float field_242960_c, field_242961_d;

	public PortalInfo(Vector3d pos, Vector3d motion, float yaw, float pitch) {
		this.field_222505_a = pos;
		this.field_222506_b = motion;
		this.field_242960_c = yaw;
		this.field_242961_d = pitch;
	}
}
