/*
 * Resolves stored x and z coordinate parts against a command source into chunk coordinates, always
 * with y 0 and a zero rotation vector. It reports no axis as relative, so all offset handling
 * stays inside the ICoordinate parts.
 */
package velrifen.common.commands.arguments;

import net.minecraft.command.CommandSource;
import net.minecraft.command.arguments.ILocationArgument;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector2f;
import net.minecraft.util.math.vector.Vector3d;

public class CenterLocation implements ILocationArgument {

    ICoordinate xCoord;
    ICoordinate zCoord;

    public CenterLocation(ICoordinate xCoord, ICoordinate zCoord) {
        this.xCoord = xCoord;
        this.zCoord = zCoord;
    }

    public Vector3d func_197281_a(CommandSource source) {
        // isX selects which axis of the reference position each part reads: true for x, false for
        // z.
        return new Vector3d(xCoord.getPositon(source, true), 0, zCoord.getPositon(source, false));
    }

    @Override
    public BlockPos func_197280_c(CommandSource source) {
        return new BlockPos(xCoord.getPositon(source, true), 0, zCoord.getPositon(source, false));
    }

    public Vector2f func_197282_b(CommandSource source) {
        return Vector2f.field_189974_a;
    }

    public boolean func_200380_a() {
        return false;
    }

    public boolean func_200381_b() {
        return false;
    }

    public boolean func_200382_c()
    {
        return false;}
}
