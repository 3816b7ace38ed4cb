/*
 * Deletes chunks inside the ellipse fitted to the box between two corner chunks. The corners and a
 * midpoint center are stored as packed longs. The main constructor computes the center once, and
 * the NBT constructor reads it back as it was saved. Area, size, radius and progress are all
 * derived from the corner spans. The shape itself comes from ChunkShapeBuilder.genCircleArea.
 */
package velrifen.common.deleter.tasks;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.ChunkShapeBuilder;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.misc.Area;

public class DeletionCircleArea extends BaseDeletionTask {

    /**
     * Packed corner chunks; spans below are max minus min, so min is expected to be the smaller
     * corner on both axes.
     */
    long min;
    long max;
    long center;

    public DeletionCircleArea(String name, RegistryKey<World> type, ChunkPos min, ChunkPos max) {
        super(name, type);
        this.min = min.func_201841_a();
        this.max = max.func_201841_a();
        // Midpoint per axis by integer division. Min (0,0) and max (10,21) give center (5,10). Min
        // x -5 and max x 0 give -5 + 5/2 = -3.
        this.center = ChunkPos.func_77272_a(min.field_77276_a + (max.field_77276_a - min.field_77276_a) / 2, min.field_77275_b + (max.field_77275_b - min.field_77275_b) / 2);
    }

    public DeletionCircleArea(CompoundNBT nbt) {
        super(nbt);
        this.min = nbt.func_74763_f("min");
        this.max = nbt.func_74763_f("max");
        // The center is taken as saved, not recomputed from the corners.
        this.center = nbt.func_74763_f("center");
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT tag = super.write();
        tag.func_74772_a("min", min);
        tag.func_74772_a("max", max);
        tag.func_74772_a("center", center);
        return tag;
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle_area");
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(center);
    }

    @Override
    public int getMaxRadius() {
        // Half of the larger span. Spans of 10 by 20 give max(5, 10) = 10.
        return Math.max((ChunkPos.func_212578_a(max) - ChunkPos.func_212578_a(min)) / 2, (ChunkPos.func_212579_b(max) - ChunkPos.func_212579_b(min)) / 2);
    }

    @Override
    public Area getArea() {
        // Uses the exact corner box rather than the base square, since the two spans may differ.
        return new Area(new ChunkPos(min), new ChunkPos(max));
    }

    @Override
    public long getTaskSize() {
        long x = ChunkPos.func_212578_a(max) - ChunkPos.func_212578_a(min);
        long z = ChunkPos.func_212579_b(max) - ChunkPos.func_212579_b(min);
        // The ellipse inscribed in the spans: 10 and 20 give (long)(200 * π / 4) = 157.
        return (long) (x * z * Math.PI / 4);
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle_area"), builder, TextFormatting.DARK_PURPLE);
        // The from and to entries show each corner's x and z.
        ITask.insert("task.chunk_pregen.from", new Object[]{min.field_77276_a, min.field_77275_b}, builder, new TextFormatting[]{TextFormatting.YELLOW});
        ITask.insert("task.chunk_pregen.to", new Object[]{max.field_77276_a, max.field_77275_b}, builder, new TextFormatting[]{TextFormatting.YELLOW});
    }

    @Override
    public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // Progress max is the whole box the shape builder visits, not the ellipse.
        progress.setMax((ChunkPos.func_212578_a(max) - ChunkPos.func_212578_a(min)) * (long) (ChunkPos.func_212579_b(max) - ChunkPos.func_212579_b(min)));
        ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        // The deleter is centered on the stored midpoint, while the shape is built from the
        // corners.
        return deleter.init(ChunkShapeBuilder.genCircleArea(min.field_77276_a, min.field_77275_b, max.field_77276_a, max.field_77275_b, progress), new ChunkPos(this.center), progress);
    }

}
