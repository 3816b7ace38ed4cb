/*
 * Deletes a ring of chunks between a minimum and a maximum radius around a center chunk. Center,
 * minRadius and maxRadius are saved under their own NBT keys next to the base fields. Area,
 * progress and the reported max radius use the outer radius only. The ring itself comes from
 * ChunkShapeBuilder.getCircleExpansionShape.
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

public class DeletionCircleExpansion extends BaseDeletionTask {

    long center;
    /**
     * Inner radius; the size formula treats it as the hole, so it is expected to stay at or below
     * maxRadius.
     */
    int minRadius;
    /**
     * Outer radius and the reported max radius, so the base getArea is a square of this
     * half-width.
     */
    int maxRadius;

    public DeletionCircleExpansion(CompoundNBT tag) {
        super(tag);
        this.center = tag.func_74763_f("center");
        this.minRadius = tag.func_74762_e("minRadius");
        this.maxRadius = tag.func_74762_e("maxRadius");
    }

    public DeletionCircleExpansion(String name, RegistryKey<World> type, ChunkPos center, int minRadius, int maxRadius) {
        super(name, type);
        this.center = center.func_201841_a();
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT nbt = super.write();
        nbt.func_74772_a("center", this.center);
        nbt.func_74768_a("minRadius", this.minRadius);
        nbt.func_74768_a("maxRadius", this.maxRadius);
        return nbt;
    }

    @Override
    public byte getId() {
        // Type id 4; the other deletion tasks here use 2, 5 and 8.
        return 4;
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
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.circle_expansion");
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ChunkPos center = new ChunkPos(this.center);
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.circle_expansion"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
        // Both radii are listed after the center coordinates.
        ITask.insert("task.chunk_pregen.min_radius", this.minRadius, builder, TextFormatting.BLUE);
        ITask.insert("task.chunk_pregen.max_radius", this.maxRadius, builder, TextFormatting.BLUE);
    }

    @Override
    public long getTaskSize() {
        // The ring's area in chunks. Min 10 and max 50 give (long)((2500 - 100) * π) = 7539. If
        // minRadius exceeds maxRadius, the result is negative.
        return (long) ((this.maxRadius * (long) this.maxRadius - this.minRadius * (long) this.minRadius) * Math.PI);
    }

    @Override
    public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        // Progress max is the bounding square the builder visits, not the ring.
        long diameter = this.maxRadius * 2L;
        // An outer radius of 50 gives 100 * 100 = 10000.
        progress.setMax(diameter * diameter);
        ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
        ChunkPos center = new ChunkPos(this.center);
        // The shape builder receives both radii; the deleter is centered on the same chunk.
        return deleter.init(ChunkShapeBuilder.getCircleExpansionShape(center.field_77276_a, center.field_77275_b, this.minRadius, this.maxRadius, progress), center, progress);
    }

}
