/*
 * Deletion task covering a square of chunks around a center chunk. The center is kept as a packed
 * long, written to NBT under "center" with the radius under "radius". getCenter, append and
 * createTask rebuild a ChunkPos from that long. createTask sets the progress maximum to the size
 * estimate and asks ChunkShapeBuilder for the square shape. It then passes that shape and the
 * center to a new ChunkDeleter for this dimension and save file.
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

public class DeletionSquare extends BaseDeletionTask{

	long center;
	int radius;
	
	public DeletionSquare(CompoundNBT nbt) {
		super(nbt);
		this.center = nbt.func_74763_f("center");
		this.radius = nbt.func_74762_e("radius");
	}

	public DeletionSquare(String name, RegistryKey<World> type, ChunkPos center, int radius) {
		super(name, type);
		// Stored packed, and read back each time through new ChunkPos(long).
		this.center = center.func_201841_a();
		this.radius = radius;
	}
	
	@Override
	public CompoundNBT write() {
		CompoundNBT nbt = super.write();
		nbt.func_74772_a("center", this.center);
		nbt.func_74768_a("radius", this.radius);
		return nbt;
	}

	@Override
	public byte getId() {
		return 1;
	}
	
	@Override
	public ITextComponent getShapeName() {
		return TextUtil.translate("task.chunk_pregen.shape_type.square");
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
	public void append(IFormattableTextComponent builder) {
		ChunkPos center = new ChunkPos(this.center);
		ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square"), builder, TextFormatting.DARK_PURPLE);
		ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.radius", this.radius, builder, TextFormatting.BLUE);
	}
	
	@Override
	public long getTaskSize() {
		// The 2L literal makes the multiplication happen in long arithmetic, so large radii cannot
		// overflow int. Radius 5 gives diameter 10 and a size of 100.
		long diameter = this.radius * 2L;
		return diameter * diameter;
	}

	@Override
	public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
		progress.setMax(getTaskSize());
		ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
		ChunkPos center = new ChunkPos(this.center);
		return deleter.init(ChunkShapeBuilder.getSquareShape(center.field_77276_a, center.field_77275_b, this.radius, progress), center, progress);
	}

}
