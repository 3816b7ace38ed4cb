/*
 * Deletion task covering a square ring of chunks around a center chunk, bounded by an inner and an
 * outer radius. The center is packed into a long, and both radii are persisted in NBT beside it.
 * getTaskSize treats the ring as the outer square minus the inner one. createTask uses that
 * estimate as the progress maximum, then passes ChunkShapeBuilder's expansion shape and the center
 * to a new ChunkDeleter. getMaxRadius reports the outer radius.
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

public class DeletionSquareExpansion extends BaseDeletionTask {

	long center;
	int minRadius;
	int maxRadius;
	
	public DeletionSquareExpansion(CompoundNBT nbt) {
		super(nbt);
		this.center = nbt.func_74763_f("center");
		this.minRadius = nbt.func_74762_e("minRadius");
		this.maxRadius = nbt.func_74762_e("maxRadius");
	}

	public DeletionSquareExpansion(String name, RegistryKey<World> type, ChunkPos center, int minRadius, int maxRadius) {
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
		return 3;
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
		return TextUtil.translate("task.chunk_pregen.shape_type.square_expansion");
	}
	
	@Override
	public void append(IFormattableTextComponent builder) {
		ChunkPos center = new ChunkPos(this.center);
		ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square_expansion"), builder, TextFormatting.DARK_PURPLE);
		ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.min_radius", this.minRadius, builder, TextFormatting.BLUE);
		ITask.insert("task.chunk_pregen.max_radius", this.maxRadius, builder, TextFormatting.BLUE);
	}
	
	@Override
	public long getTaskSize() {
		long minDiameter = this.minRadius * 2L;
		long maxDiameter = this.maxRadius * 2L;
		// Difference of the two square areas, computed in long arithmetic because of the 2L
		// literals. Radii 2 and 5 give diameters 4 and 10, so the size is 100 - 16 = 84.
		return maxDiameter*maxDiameter - minDiameter*minDiameter;
	}

	@Override
	public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
		progress.setMax(getTaskSize());
		ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
		ChunkPos center = new ChunkPos(this.center);
		return deleter.init(ChunkShapeBuilder.getSquareExspansionShape(center.field_77276_a, center.field_77275_b, this.minRadius, this.maxRadius, progress), center, progress);
	}

}
