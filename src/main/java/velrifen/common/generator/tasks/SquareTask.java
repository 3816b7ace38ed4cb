/*
 * Describes a chunk pregeneration job over a filled square of chunks around a center chunk with
 * one radius. It loads from and saves to NBT with matching keys, and reports 4·radius² chunks as
 * its size. createTask builds the ChunkProcess from ChunkShapeBuilder's square shape, with the
 * progress maximum set to that size.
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

public class SquareTask extends BaseTask
{
    /**
     * The center chunk is held in packed long form and turned back into a ChunkPos wherever
     * coordinates are needed.
     */
    long center;
    
    int radius;
    
    /**
     * Expects the center and radius keys that write stores; both sides must use the same names.
     */
    public SquareTask(CompoundNBT tag)
    {
        super(tag);
        this.center = tag.func_74763_f("center");
        this.radius = tag.func_74762_e("radius");
    }
    
    public SquareTask(String name, RegistryKey<World> world, int type, ChunkPos pos, int radius)
    {
        super(name, world, type);
        this.center = pos.func_201841_a();
        this.radius = radius;
    }
    
    @Override
    public ChunkPos getCenter()
    {
        return new ChunkPos(center);
    }
    
    @Override
    public int getMaxRadius()
    {
        return radius;
    }
    
    @Override
    public CompoundNBT write()
    {
        CompoundNBT tag = super.write();
        tag.func_74772_a("center", center);
        tag.func_74768_a("radius", radius);
        return tag;
    }
    
    @Override
    public byte getId()
    {
        // SquareExpansionTask returns 3 here instead.
        return 1;
    }
    
    @Override
    public ITextComponent getShapeName()
    {
        return TextUtil.translate("task.chunk_pregen.shape_type.square");
    }
    
    @Override
    public void append(IFormattableTextComponent builder)
    {
        // Both coordinates are read from one unpacked ChunkPos; lines are added in the order type,
        // x, z, radius.
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.radius", radius, builder, TextFormatting.BLUE);
    }
    
    @Override
    public long getTaskSize()
    {
        // The side is 2·radius, so the area is 4·radius²: radius 5 gives 100 chunks. The 4L makes
        // the product long, so radius 30000 gives 3,600,000,000 instead of overflowing int.
        return 4L * radius * radius;
    }
    
    @Override
    public ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress)
    {
        // Unlike the ring task, progress here is sized to exactly the task size.
        progress.setMax(this.getTaskSize());
        // genType indexes GenerationType.values() and must lie within that array.
        ChunkProcess process = new ChunkProcess(world, GenerationType.values()[genType]);
        ChunkPos center = new ChunkPos(this.center);
        process.init(ChunkShapeBuilder.getSquareShape(center.field_77276_a, center.field_77275_b, radius, progress), center, name, taskId, throwEvents, progress);
        return process;
    }
    
}
