/*
 * Keeps generation tasks by name, as SimpleTaskStorage does, and adds a per-task ExecutionMemory
 * that records a byte state per chunk position. The memory map is written and read next to the
 * task list under its own "memory" key. Every ExecutionMemory gets the same dirty callback as the
 * storage, so chunk updates mark the owning saved data for saving. Removing or clearing tasks also
 * trims the memory map and posts a PregenTaskEvent on the Forge event bus.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraftforge.common.MinecraftForge;

import velrifen.common.generator.tasks.ITask;

public class GenTaskStorage extends SimpleTaskStorage<ITask> {

	/**
	 * Keyed by task name; entries can exist for names that are not (or no longer) tasks until
	 * removeTask prunes them.
	 */
	Object2ObjectMap<String, ExecutionMemory> memory = new Object2ObjectOpenHashMap<>();

	public GenTaskStorage(Runnable dirtyCall) {
		super(dirtyCall, ITask::loadTask, ITask::saveTask);
	}

	@Override
	public void read(CompoundNBT nbt) {
		// Tasks load first, then memory entries are merged into the map without clearing it; a
		// repeated id in the list overwrites the earlier entry.
		super.read(nbt);
		ListNBT list = nbt.func_150295_c("memory", 10);
		int count = list.size();
		for (int i = 0; i < count; i++) {
			CompoundNBT data = list.func_150305_b(i);
			// Each loaded memory gets the storage's dirty callback so later addEntry calls still
			// flag the saved data.
			memory.put(data.func_74779_i("id"), new ExecutionMemory(this.getDirtyCall()).read(data));
		}
	}

	@Override
	public CompoundNBT write(CompoundNBT compound) {
		super.write(compound);
		ListNBT data = new ListNBT();
		for (Object2ObjectMap.Entry<String, ExecutionMemory> entry : Object2ObjectMaps.fastIterable(memory)) {
			CompoundNBT entryNbt = new CompoundNBT();
			entry.getValue().write(entryNbt);
			// The id is written after the entry's own data, so a memory entry that also used the
			// "id" key would be overwritten by the task name.
			entryNbt.func_74778_a("id", entry.getKey());
			data.add(entryNbt);
		}
		compound.func_218657_a("memory", data);
		return compound;
	}

	/**
	 * Matches by task UUID rather than name, so it scans every stored task linearly.
	 */
	public boolean contains(UUID id) {
		for (ITask task : taskStorage.values())
			if (task.getTaskId().equals(id))
				return true;
		return false;
	}

	@Override
	public void clear() {
		super.clear();
		this.memory.clear();
		// Posted after the maps are emptied, so listeners see the storage already empty.
		MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.Cleared());
	}

	@Override
	public boolean removeTask(String name) {
		// Fetched before removal because the superclass call drops it from the map, and the event
		// needs the task object.
		ITask task = getTask(name);
		if (super.removeTask(name)) {
			// getTasks is a live view of the task names, so this drops the removed task's memory
			// and any other entry whose name has no task, such as one created by getMemory for an
			// unknown name.
			this.memory.keySet().retainAll(getTasks());
			if (task != null)
				MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.Removed(task));
			return true;
		}
		return false;
	}

	/**
	 * Creates an empty memory on first access and marks dirty, so asking for a name always returns
	 * a non-null, persisted entry.
	 */
	public ExecutionMemory getMemory(String name) {
		ExecutionMemory entry = memory.get(name);
		if (entry == null) {
			entry = new ExecutionMemory(this.getDirtyCall());
			memory.put(name, entry);
			this.markDirty();
		}
		return entry;
	}

	public static class ExecutionMemory {
		/**
		 * Keys are chunk positions packed into a long, the same long that getState takes.
		 */
		Long2ByteMap chunkMemory = new Long2ByteOpenHashMap();
		Runnable dirty;

		public ExecutionMemory(Runnable dirty) {
			this.dirty = dirty;
		}

		public ExecutionMemory read(CompoundNBT nbt) {
			// Merges into the existing map rather than replacing it, and returns this so the
			// caller can construct and load in one expression.
			ListNBT list = nbt.func_150295_c("data", 10);
			int count = list.size();
			for (int i = 0; i < count; i++) {
				CompoundNBT data = list.func_150305_b(i);
				chunkMemory.put(data.func_74763_f("k"), data.func_74771_c("v"));
			}
			return this;
		}

		public CompoundNBT write(CompoundNBT nbt) {
			ListNBT list = new ListNBT();
			for (Long2ByteMap.Entry entry : chunkMemory.long2ByteEntrySet()) {
				CompoundNBT data = new CompoundNBT();
				data.func_74772_a("k", entry.getLongKey());
				data.func_74774_a("v", entry.getByteValue());
				list.add(data);
			}
			nbt.func_218657_a("data", list);
			return nbt;
		}

		public void addEntry(ChunkPos pos, int value) {
			// The int is narrowed to a byte, so values outside -128..127 wrap; for example 300 is
			// stored as 44.
			this.chunkMemory.put(pos.func_201841_a(), (byte) value);
			dirty.run();
		}

		// 2 = true, 1 = false, 0 = no entry
		public void addEntry(ChunkPos pos, boolean value) {
			this.chunkMemory.put(pos.func_201841_a(), (byte) (value ? 2 : 1));
			dirty.run();
		}

		public byte getState(long pos) {
			// A position with no entry yields 0 here, matching the "no entry" state of the boolean
			// overload.
			return this.chunkMemory.get(pos);
		}
	}
}
