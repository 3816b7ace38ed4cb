/*
 * Generates every chunk in a box given by two corners. The corners and the box midpoint are packed
 * into longs and saved under min, max and center. The description, the radius and the shape all
 * unpack them, and createTask passes the corners to ChunkShapeBuilder.genSquareArea and starts the
 * process at the midpoint.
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

public class SquareAreaTask extends BaseTask {
    /**
     * Packed chunk positions. center is fixed when the task is created and reloaded as stored.
     */
    long min, max, center;


    public SquareAreaTask(String name, RegistryKey<World> type, int genType, ChunkPos min, ChunkPos max) {
        super(name, type, genType);
        this.min = min.func_201841_a();
        this.max = max.func_201841_a();
        // The midpoint uses integer halving of each span: min (-3,0) and max (0,4) give (-3 + 1, 0
        // + 2) = (-2, 2).
        this.center = ChunkPos.func_77272_a(min.field_77276_a + ((max.field_77276_a - min.field_77276_a) / 2),
                min.field_77275_b + ((max.field_77275_b - min.field_77275_b) / 2));
    }

    public SquareAreaTask(CompoundNBT nbt) {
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
        // Half of the larger span: a 10 x 4 box gives max(5, 2) = 5 for getArea.
        return Math.max((ChunkPos.func_212578_a(this.max) - ChunkPos.func_212578_a(this.min)) / 2,
                (ChunkPos.func_212579_b(this.max) - ChunkPos.func_212579_b(this.min)) / 2);
    }

    @Override
    public byte getId() {
        // Must match the key 6 used for this class in ITask.init.
        return 6;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.square_area");
    }

    @Override
    public long getTaskSize() {
        // The spans are widened to long so their product is computed without int overflow.
        long x = ((ChunkPos.func_212578_a(this.max) - ChunkPos.func_212578_a(this.min)));
        long z = ((ChunkPos.func_212579_b(this.max) - ChunkPos.func_212579_b(this.min)));
        // The side product: the shape runs from min up to, not including, max, so a 10 x 10 box
        // gives 100.
        return x * z;
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        // The corners are unpacked only to show them as from and to coordinate pairs.
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square_area"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.from", new Object[]{min.field_77276_a, min.field_77275_b}, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.to", new Object[]{max.field_77276_a, max.field_77275_b}, builder, TextFormatting.YELLOW);
    }

    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        progress.setMax(getTaskSize());
        // genType must index into GenerationType.values() or this throws.
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos min = new ChunkPos(this.min);
        ChunkPos max = new ChunkPos(this.max);
        // Progress max is taken from getTaskSize, one per chunk of the shape.
        process.init(ChunkShapeBuilder.genSquareArea(min.field_77276_a, min.field_77275_b, max.field_77276_a, max.field_77275_b, progress), new ChunkPos(this.center), this.name, this.taskId, this.throwEvents, progress);
        return process;
    }
}
