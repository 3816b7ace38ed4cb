// Stand-in for Minecraft's ILocationArgument: a parsed position argument.
package net.minecraft.command.arguments;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector2f;
import net.minecraft.util.math.vector.Vector3d;

public interface ILocationArgument {
	/** getPosition */
	Vector3d func_197281_a(CommandSource source);

	/** getRotation */
	Vector2f func_197282_b(CommandSource source);

	/** getBlockPos */
	default BlockPos func_197280_c(CommandSource source) {
		Vector3d pos = func_197281_a(source);
		return new BlockPos(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c);
	}

	/** isXRelative, isYRelative, isZRelative */
	boolean func_200380_a();

	boolean func_200381_b();

	boolean func_200382_c();
}
