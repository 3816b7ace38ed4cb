/*
 * Runs a fixed square benchmark around chunk 0,0 of one dimension, in one of two sizes, and passes
 * its timings to BenchmarkManager when done. The small flag picks the radius used for the
 * description, the shape and the expected chunk count together, and is saved alongside the base
 * fields under small.
 */
package velrifen.common.generator.tasks;

import java.time.Duration;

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
import velrifen.common.manager.BenchmarkManager;
import velrifen.common.manager.IProcess;

public class BenchmarkTask extends BaseTask {
    boolean small;

    public BenchmarkTask(CompoundNBT nbt) {
        super(nbt);
        small = nbt.func_74767_n("small");
    }

    public BenchmarkTask(String name, RegistryKey<World> type, boolean small) {
        // The generation type is always the FAST_CHECK_GEN index, whatever mode the caller might
        // want.
        super(name, type, GenerationType.FAST_CHECK_GEN.getIndex());
        this.small = small;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT tag = super.write();
        tag.func_74757_a("small", this.small);
        return tag;
    }

    @Override
    public byte getId() {
        // Must match the key 5 under which ITask.init registers this class's NBT constructor, or a
        // saved benchmark reloads as another task or not at all.
        return 5;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.benchmark");
    }

    @Override
    public long getTaskSize() {
        // The square's side is twice the radius: 200 x 200 = 40000 when small, 500 x 500 = 250000
        // otherwise.
        return small ? 40000 : 250000;
    }

    @Override
    public ChunkPos getCenter() {
        return new ChunkPos(0,0);
    }

    @Override
    public int getMaxRadius() {
        return small ? 100 : 250;
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.benchmark"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.radius", small ? 100 : 250, builder, TextFormatting.BLUE);
    }

    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // The progress maximum is the expected chunk count of the square.
        progress.setMax(getTaskSize());
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[this.genType]);
        // The shape and the process origin are both fixed at 0,0, matching getCenter.
        process.init(ChunkShapeBuilder.getSquareShape(0,0,this.small ? 100 : 250, progress), new ChunkPos(0,0), this.name, this.taskId, this.throwEvents, progress);
        return process;
    }

    @Override
    public void onCompletion(Duration worldGen, Duration light, long chunks) {
        // Reports the expected size next to the chunks actually processed, both durations, the
        // size flag and the dimension, so results can be grouped per setting.
        BenchmarkManager.INSTANCE.addBenchmarkResult(getTaskSize(), chunks, light, worldGen, small, this.dimension);
    }
}
