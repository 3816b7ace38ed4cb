/*
 * Keeps a registry of factories that rebuild deletion tasks from NBT, keyed by an integer id.
 * saveTask lets the task write its own data and then stamps its id. loadTask reads that id back,
 * looks up the factory and rebuilds the task. It drops any task that comes out null or fails
 * isValid. init must run before loadTask; until then every lookup misses and loadTask returns
 * null.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.function.Function;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;

import velrifen.common.base.IBaseTask;
import velrifen.common.deleter.ChunkDeleter;

public interface IDeletionTask extends IBaseTask<ChunkDeleter> {

	Int2ObjectMap<Function<CompoundNBT, IDeletionTask>> TASK_REGISTRY = new Int2ObjectOpenHashMap<>();

	static void init() {
		TASK_REGISTRY.put(1, DeletionSquare::new);
		TASK_REGISTRY.put(2, DeletionCircle::new);
		TASK_REGISTRY.put(3, DeletionSquareExpansion::new);
		TASK_REGISTRY.put(4, DeletionCircleExpansion::new);
		TASK_REGISTRY.put(5, DeletionExcess::new);
		TASK_REGISTRY.put(6, DeletionTimeOut::new);
		TASK_REGISTRY.put(0, DeletionSpecific::new);
		TASK_REGISTRY.put(7, DeletionSquareArea::new);
		TASK_REGISTRY.put(8, DeletionCircleArea::new);
	}

	/**
	 * 
	 * @param nbt
	 * @return {@link IDeletionTask} load the task and return null if it should be removed
	 */
	static IDeletionTask loadTask(CompoundNBT nbt) {
		// An unknown id, or an empty registry, gives a null factory, so the saved task is
		// discarded rather than failing the load.
		Function<CompoundNBT, IDeletionTask> creator = TASK_REGISTRY.get(nbt.func_74762_e("id"));
		if (creator == null)
			return null;
		IDeletionTask task = creator.apply(nbt);
		return task != null && task.isValid() ? task : null;
	}

	static CompoundNBT saveTask(IDeletionTask task) {
		if (task == null)
			return null;
		CompoundNBT nbt = task.write();
		// The id is put after write, so it overwrites any "id" key the task stored itself, and
		// loadTask always sees the registry key.
		nbt.func_74774_a("id", task.getId());
		return nbt;
	}

	ChunkPos getCenter();

	int getMaxRadius();
}
