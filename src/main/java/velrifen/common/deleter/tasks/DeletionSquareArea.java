/*
 * Deletion task covering the rectangle of chunks between two corner positions. Both corners and a
 * derived center are stored as packed longs under "min", "max" and "center", so the NBT
 * constructor restores the center rather than recomputing it. The corners drive the task size, the
 * reported radius, the Area from getArea and the shape from ChunkShapeBuilder.genSquareArea. The
 * center is returned by getCenter and handed to the ChunkDeleter as its origin.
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

public class DeletionSquareArea extends BaseDeletionTask {

	long min;
	long max;
	long center;
	public DeletionSquareArea(String name, RegistryKey<World> type, ChunkPos min, ChunkPos max) {
		super(name, type);
		this.min = min.func_201841_a();
		this.max = max.func_201841_a();
		// Computes the midpoint on each axis as min plus half the span, so integer division
		// truncates only the span. With min x -10 and max x 5, the span 15 halves to 7, giving
		// center x -3.
		this.center = ChunkPos.func_77272_a(min.field_77276_a + (max.field_77276_a - min.field_77276_a) / 2, min.field_77275_b + (max.field_77275_b - min.field_77275_b) / 2);
	}

	public DeletionSquareArea(CompoundNBT nbt) {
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
	public byte getId() {
		return 7;
	}

	@Override
	public ITextComponent getShapeName() {
		return TextUtil.translate("task.chunk_pregen.shape_type.square_area");
	}

	@Override
	public ChunkPos getCenter() {
		return new ChunkPos(this.center);
	}

	@Override
	public int getMaxRadius() {
		// Half of the larger of the two spans, truncated by integer division. Spans of 10 and 4
		// give max(5, 2) = 5.
		return Math.max((ChunkPos.func_212578_a(max) - ChunkPos.func_212578_a(min)) / 2, (ChunkPos.func_212579_b(max) - ChunkPos.func_212579_b(min)) / 2);
	}
	
	@Override
	public Area getArea() {
		// A new Area is built from the packed corners on every call.
		return new Area(new ChunkPos(min), new ChunkPos(max));
	}

	@Override
	public long getTaskSize() {
		long x = ChunkPos.func_212578_a(max) - ChunkPos.func_212578_a(min);
		long z = ChunkPos.func_212579_b(max) - ChunkPos.func_212579_b(min);
		// The spans are longs, so the product cannot overflow int. Spans of 10 and 4 give 10 * 4 =
		// 40, the chunks the half-open area covers.
		return x * z;
	}

	@Override
	public void append(IFormattableTextComponent builder) {
		ChunkPos min = new ChunkPos(this.min);
		ChunkPos max = new ChunkPos(this.max);
		ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.square_area"), builder, TextFormatting.DARK_PURPLE);
		ITask.insert("task.chunk_pregen.from", new Object[] {min.field_77276_a, min.field_77275_b}, builder, new TextFormatting[] {TextFormatting.YELLOW});
		ITask.insert("task.chunk_pregen.to", new Object[] {max.field_77276_a, max.field_77275_b}, builder, new TextFormatting[] {TextFormatting.YELLOW});
	}

	@Override
	public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
		progress.setMax(getTaskSize());
		ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
		ChunkPos min = new ChunkPos(this.min);
		ChunkPos max = new ChunkPos(this.max);
		// The corners are passed as separate coordinates, and the stored center becomes the
		// deleter's origin.
		return deleter.init(ChunkShapeBuilder.genSquareArea(min.field_77276_a, min.field_77275_b, max.field_77276_a, max.field_77275_b, progress), new ChunkPos(this.center), progress);
	}

}
