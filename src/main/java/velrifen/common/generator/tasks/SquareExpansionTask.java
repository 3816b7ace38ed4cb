/*
 * Describes a chunk pregeneration job over a square ring around a center chunk: the chunks inside
 * the square of maxRadius but outside the inner square of minRadius. It is built from stored NBT
 * or from explicit values, and write stores it back under the same keys. createTask passes the
 * center and both radii to ChunkShapeBuilder to produce the ChunkProcess that does the work.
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

public class SquareExpansionTask extends BaseTask
{
    /**
     * The center chunk is kept in its packed long form; getCenter, append and createTask each
     * unpack it into a fresh ChunkPos.
     */
    long center;
    
    int minRadius, maxRadius;
    
    /**
     * Reads exactly the keys that write stores, so renaming a key on only one side breaks
     * reloading of saved tasks.
     */
    public SquareExpansionTask(CompoundNBT tag)
    {
        super(tag);
        this.center = tag.func_74763_f("center");
        this.minRadius = tag.func_74762_e("min_radius");
        this.maxRadius = tag.func_74762_e("max_radius");
    }
    
    public SquareExpansionTask(String name, RegistryKey<World> world, int type, ChunkPos pos, int minRadius, int maxRadius)
    {
        super(name, world, type);
        this.center = pos.func_201841_a();
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }
    
    @Override
    public ChunkPos getCenter()
    {
        return new ChunkPos(center);
    }
    
    @Override
    public int getMaxRadius()
    {
        return maxRadius;
    }
    
    @Override
    public CompoundNBT write()
    {
        CompoundNBT tag = super.write();
        tag.func_74772_a("center", center);
        tag.func_74768_a("min_radius", minRadius);
        tag.func_74768_a("max_radius", maxRadius);
        return tag;
    }
    
    @Override
    public byte getId()
    {
        return 3;
    }
    
    @Override
    public ITextComponent getShapeName()
    {
        return TextUtil.translate("task.chunk_pregen.shape_type.square_expansion");
    }
    
    @Override
    public void append(IFormattableTextComponent builder)
    {
        // The center is unpacked once so both coordinates come from the same ChunkPos; lines are
        // added in the order type, x, z, min radius, max radius.
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square_expansion"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.min_radius", minRadius, builder, TextFormatting.BLUE);
        ITask.insert("task.chunk_pregen.max_radius", maxRadius, builder, TextFormatting.BLUE);
    }
    
    @Override
    public long getTaskSize()
    {
        // Area of the outer square minus the inner square, in chunks
        return 4L * maxRadius * maxRadius - 4L * minRadius * minRadius;
    }
    
    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress)
    {
        // The preparation maximum covers the whole outer square, not the ring from getTaskSize:
        // with maxRadius 10 and minRadius 4 it is 400, while the task size is 336. Doubling in
        // long keeps large radii from overflowing int.
        long diameter = maxRadius * 2L;
        progress.setMax(diameter * diameter);
        // genType is an index into GenerationType.values(), so a stored value outside that array
        // throws ArrayIndexOutOfBoundsException here.
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos center = new ChunkPos(this.center);
        process.init(ChunkShapeBuilder.getSquareExspansionShape(center.field_77276_a, center.field_77275_b, minRadius, maxRadius, progress), center, name, taskId, throwEvents, progress);
        return process;
    }
}
