/*
 * Deletion task over an explicit list of packed chunk positions rather than a geometric shape. The
 * list is persisted in NBT as a long array. Its size serves as both the task size and the progress
 * maximum. createTask passes the list through ChunkShapeBuilder.genSpecific before initialising a
 * ChunkDeleter. Center and radius are fixed at the origin and zero.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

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

public class DeletionSpecific extends BaseDeletionTask {

	LongList positions = new LongArrayList();
	
	public DeletionSpecific(CompoundNBT nbt) {
		super(nbt);
		// Copies the stored array into the list made by the field initialiser, so later changes to
		// that list leave the NBT data untouched.
		this.positions.addAll(LongArrayList.wrap(nbt.func_197645_o("positions")));
	}

	public DeletionSpecific(String name, RegistryKey<World> type, LongList positions) {
		super(name, type);
		// Keeps the caller's list itself in place of the initialiser's list, so changes the caller
		// makes afterwards also change this task's positions and size.
		this.positions = positions;
	}

	@Override
	public ChunkPos getCenter() {
		return new ChunkPos(0,0);
	}

	@Override
	public int getMaxRadius() {
		return 0;
	}

	@Override
	public byte getId() {
		return 0;
	}

	@Override
	public ITextComponent getShapeName() {
		return TextUtil.translate("task.chunk_pregen.shape_type.specifc");
	}
	
	@Override
	public long getTaskSize() {
		return this.positions.size();
	}

	@Override
	public CompoundNBT write() {
		CompoundNBT nbt = super.write();
		nbt.func_197644_a("positions", positions.toLongArray());
		return nbt;
	}
	
	@Override
	public void append(IFormattableTextComponent builder) {
		ITask.insert("task.chunk_pregen.amount", this.positions.size(), builder, TextFormatting.YELLOW);
	}
	
	@Override
	public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
		progress.setMax(getTaskSize());
		ChunkDeleter deleter = new ChunkDeleter(this.dimension, this.getSaveFile(), world);
		// The origin is passed as the deleter's center, matching getCenter.
		return deleter.init(ChunkShapeBuilder.genSpecific(positions, progress), new ChunkPos(0, 0), progress);
	}

}
