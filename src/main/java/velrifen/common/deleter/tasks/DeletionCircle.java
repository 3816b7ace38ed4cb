/*
 * Deletes the chunks of a circle of a given radius around a center chunk, saving the center and
 * the radius next to the base fields. Size and progress are estimated from the radius. The shape
 * itself comes from ChunkShapeBuilder.getCircleShape and is handed to a ChunkDeleter.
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

public class DeletionCircle extends BaseDeletionTask {

    /**
     * Center chunk packed into one long; new ChunkPos(long) unpacks it wherever the coordinates
     * are needed.
     */
    long center;
    /**
     * Radius in chunks; it is also the max radius, so the base getArea is a square of this
     * half-width around the center.
     */
    int radius;

    public DeletionCircle(CompoundNBT nbt) {
        super(nbt);
        this.center = nbt.func_74763_f("center");
        this.radius = nbt.func_74762_e("radius");
    }

    public DeletionCircle(String name, RegistryKey<World> type, ChunkPos center, int radius) {
        super(name, type);
        this.center = center.func_201841_a();
        this.radius = radius;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT tag = super.write();
        tag.func_74772_a("center", this.center);
        tag.func_74768_a("radius", this.radius);
        return tag;
    }

    @Override
    public byte getId() {
        // Type id 2; the other deletion tasks here use 4, 5 and 8.
        return 2;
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
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle");
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        // Adds the type, the center's x and z and the radius after the base name and dimension.
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.radius", this.radius, builder, TextFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The circle's area in chunks. Radius 100 gives (long)(10000 * π) = 31415. The L makes the
        // product long before the cast.
        return (long) (this.radius * (long) this.radius * Math.PI);
    }

    @Override
    public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // The maximum is set before the shape is built, because the builder receives the same
        // progress object. It is the bounding square the builder visits, not the circle.
        long diameter = this.radius * 2L;
        progress.setMax(diameter * diameter);
        // The deleter works on this task's dimension under the save root, together with the live
        // world.
        ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
        ChunkPos center = new ChunkPos(this.center);
        // init receives the same center chunk the shape is built around.
        return deleter.init(ChunkShapeBuilder.getCircleShape(center.field_77276_a, center.field_77275_b, this.radius, progress), center, progress);
    }

}
