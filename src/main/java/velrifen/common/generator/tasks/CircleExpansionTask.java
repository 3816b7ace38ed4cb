/*
 * Generates a ring of chunks between two radii around a centre chunk, skipping the inner disc. The
 * centre is packed into a long and saved with both radii under center, min_radius and max_radius.
 * createTask sizes progress by the outer bounding square and passes the centre and radii to
 * ChunkShapeBuilder.getCircleExpansionShape.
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

public class CircleExpansionTask extends BaseTask {
    long center;
    /**
     * Only maxRadius feeds getMaxRadius and the area; minRadius only trims the inner part of the
     * shape and the size estimate.
     */
    int minRadius, maxRadius;

    public CircleExpansionTask(CompoundNBT nbt) {
        super(nbt);
        this.center = nbt.func_74763_f("center");
        this.minRadius = nbt.func_74762_e("min_radius");
        this.maxRadius = nbt.func_74762_e("max_radius");
    }

    public CircleExpansionTask(String name, RegistryKey<World> type, int genType, ChunkPos center, int minRadius, int maxRadius) {
        super(name, type, genType);
        this.center = center.func_201841_a();
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT nbt = super.write();
        nbt.func_74772_a("center", this.center);
        nbt.func_74768_a("min_radius", this.minRadius);
        nbt.func_74768_a("max_radius", this.maxRadius);
        return nbt;
    }

    @Override
    public byte getId() {
        // Must match the key 4 used for this class in ITask.init.
        return 4;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle_expansion");
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(this.center);
    }

    @Override
    public int getMaxRadius() {
        return this.maxRadius;
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle_expansion"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.min_radius", this.minRadius, builder, TextFormatting.BLUE);
        ITask.insert("task.chunk_pregen.max_radius", this.maxRadius, builder, TextFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The outer disc's area minus the inner one's: radii 10 and 5 give 314.16 - 78.54 = 235.6,
        // truncated to 235.
        return (long) ((this.maxRadius * this.maxRadius) * Math.PI - (this.minRadius * this.minRadius) * Math.PI);
    }

    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // The 2L makes the diameter a long, so squaring it cannot overflow int; radius 10 gives a
        // progress maximum of 20 x 20 = 400.
        long diameter = this.maxRadius * 2L;
        progress.setMax(diameter * diameter);
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos center = new ChunkPos(this.center);
        // The same unpacked centre is both the shape's centre and the process origin.
        process.init(ChunkShapeBuilder.getCircleExpansionShape(center.field_77276_a, center.field_77275_b, minRadius, maxRadius, progress), center, this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
