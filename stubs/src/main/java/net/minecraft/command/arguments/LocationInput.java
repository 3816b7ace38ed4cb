// Stand-in for Minecraft's LocationInput: a position of three parts, each absolute or relative to the source.
package net.minecraft.command.arguments;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.vector.Vector2f;
import net.minecraft.util.math.vector.Vector3d;

public class LocationInput implements ILocationArgument {
	private final LocationPart x;
	private final LocationPart y;
	private final LocationPart z;

	public LocationInput(LocationPart x, LocationPart y, LocationPart z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** getPosition */
	@Override
	public Vector3d func_197281_a(CommandSource source) {
		Vector3d pos = source.func_197036_d();
		return new Vector3d(x.get(pos.field_72450_a), y.get(pos.field_72448_b), z.get(pos.field_72449_c));
	}

	/** getRotation: the stand-in source has no facing, so none */
	@Override
	public Vector2f func_197282_b(CommandSource source) {
		return Vector2f.field_189974_a;
	}

	/** isXRelative */
	@Override
	public boolean func_200380_a() {
		return x.isRelative();
	}

	/** isYRelative */
	@Override
	public boolean func_200381_b() {
		return y.isRelative();
	}

	/** isZRelative */
	@Override
	public boolean func_200382_c() {
		return z.isRelative();
	}
}
