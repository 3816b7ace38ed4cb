/*
 * Generates the ellipse fitted inside a box of chunks given by two corners. The corners and the
 * box midpoint are packed into longs, saved under min, max and center, and unpacked whenever the
 * description, radius or shape needs them. createTask hands the corners to
 * ChunkShapeBuilder.genCircleArea and starts the process at the midpoint.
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

public class CircleAreaTask extends BaseTask {
    /**
     * Packed chunk positions. center is computed once in the constructor and then reloaded as
     * stored, not recomputed from the corners.
     */
    long min, max, center;

    public CircleAreaTask(String name, RegistryKey<World> type, int genType, ChunkPos min, ChunkPos max) {
        super(name, type, genType);
        this.min = min.func_201841_a();
        this.max = max.func_201841_a();
        // The midpoint uses integer halving of each span, which rounds toward zero: min (0,0) and
        // max (10,5) give center (5,2).
        this.center = ChunkPos.func_77272_a(min.field_77276_a + ((max.field_77276_a - min.field_77276_a) / 2),
                min.field_77275_b + ((max.field_77275_b - min.field_77275_b) / 2));
    }

    public CircleAreaTask(CompoundNBT nbt) {
        super(nbt);
        this.min = nbt.func_74763_f("min");
        this.max = nbt.func_74763_f("max");
        this.center = nbt.func_74763_f("center");
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT tag = super.write();
        tag.func_74772_a("min", this.min);
        tag.func_74772_a("max", this.max);
        tag.func_74772_a("center", this.center);
        return tag;
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(this.center);
    }

    @Override
    public int getMaxRadius() {
        // Half of the larger span, so a 10 x 5 box gives max(5, 2) = 5; getArea uses this as the
        // half-size of the reported square.
        return Math.max((ChunkPos.func_212578_a(this.max) - ChunkPos.func_212578_a(this.min)) / 2,
                (ChunkPos.func_212579_b(this.max) - ChunkPos.func_212579_b(this.min)) / 2);
    }

    @Override
    public byte getId() {
        // Must match the key 7 used for this class in ITask.init.
        return 7;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle_area");
    }

    @Override
    public long getTaskSize() {
        // The spans are taken as longs so the product in the area formula is computed in long
        // arithmetic.
        long x = ((ChunkPos.func_212578_a(this.max) - ChunkPos.func_212578_a(this.min)));
        long z = ((ChunkPos.func_212579_b(this.max) - ChunkPos.func_212579_b(this.min)));
        // The area of the ellipse inscribed in the box, the side product times PI / 4; for 10 x 10,
        // 78.
        return (long) ((x * z) * Math.PI * 0.25);
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        // The corners are unpacked only to show them as from and to coordinate pairs.
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle_area"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.from", new Object[]{min.field_77276_a, min.field_77275_b}, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.to", new Object[]{max.field_77276_a, max.field_77275_b}, builder, TextFormatting.YELLOW);
    }

    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // Progress max covers the box the shape builder walks, larger than getTaskSize.
        progress.setMax((ChunkPos.func_212578_a(this.max) - ChunkPos.func_212578_a(this.min)) * (long) (ChunkPos.func_212579_b(this.max) - ChunkPos.func_212579_b(this.min)));
        // genType must index into GenerationType.values() or this throws.
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        process.init(ChunkShapeBuilder.genCircleArea(min.field_77276_a, min.field_77275_b, max.field_77276_a, max.field_77275_b, progress), new ChunkPos(this.center), this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
