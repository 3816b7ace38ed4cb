/*
 * Generates a filled disc of chunks around a centre chunk. The centre is packed into a long and
 * saved with the radius under center and radius. The description, the size estimate and the
 * process all read these two values, and createTask passes them to
 * ChunkShapeBuilder.getCircleShape.
 */
package velrifen.common.generator.tasks;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.api.TextUtil;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.ChunkShapeBuilder;
import velrifen.common.generator.GenerationType;
import velrifen.common.manager.IProcess;

public class CircleTask extends BaseTask {
    long center;
    /**
     * Also the value getMaxRadius returns, so getArea spans radius chunks on each side of the
     * centre.
     */
    int radius;

    public CircleTask(CompoundNBT nbt) {
        super(nbt);
        this.center = nbt.func_74763_f("center");
        this.radius = nbt.func_74762_e("radius");
    }

    public CircleTask(String name, RegistryKey<World> type, int genType, ChunkPos center, int radius) {
        super(name, type, genType);
        this.center = center.func_201841_a();
        this.radius = radius;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT nbt = super.write();
        nbt.func_74772_a("center", this.center);
        nbt.func_74768_a("radius", this.radius);
        return nbt;
    }

    @Override
    public byte getId() {
        // Must match the key 2 used for this class in ITask.init.
        return 2;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle");
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(this.center);
    }

    @Override
    public int getMaxRadius() {
        return this.radius;
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.radius", this.radius, builder, TextFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The disc area PI r squared, truncated: radius 10 gives 314.
        return (long) ((this.radius * this.radius) * Math.PI);
    }

    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // Progress is sized by the bounding square, not the disc: radius 10 gives 20 x 20 = 400,
        // larger than the 314 from getTaskSize.
        long diameter = this.radius * 2L;
        progress.setMax(diameter * diameter);
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos center = new ChunkPos(this.center);
        // The shape is built around the unpacked centre, which is also the process origin.
        process.init(ChunkShapeBuilder.getCircleShape(center.field_77276_a, center.field_77275_b, this.radius, progress), center, this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
