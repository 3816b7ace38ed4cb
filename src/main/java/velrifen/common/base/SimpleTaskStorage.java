/*
 * Holds tasks by name in insertion order, together with the set of task names currently marked
 * running. The loader and saver functions convert tasks to and from NBT; either may return null to
 * skip an entry. Adding, removing and clearing tasks run the dirty callback, while starting and
 * stopping do not, and the active set is never written to NBT. getNextTask hands out the first
 * idle task whose dimension is not already busy and marks it active.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;

public class SimpleTaskStorage<T extends IBaseTask<?>> {
	Object2ObjectMap<String, T>		taskStorage	= new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Names only; an entry here is not checked against taskStorage by startTask.
	 */
	ObjectSet<String>				activeTasks	= new ObjectLinkedOpenHashSet<>();

	Function<CompoundNBT, T>	loader;
	Function<T, CompoundNBT>	saver;

	Runnable dirtyCall;

	public SimpleTaskStorage(Runnable dirtyCall, Function<CompoundNBT, T> loader, Function<T, CompoundNBT> saver) {
		this.dirtyCall = dirtyCall;
		this.loader = loader;
		this.saver = saver;
	}

	public void read(CompoundNBT nbt) {
		ListNBT list = nbt.func_150295_c("tasks", 10);
		int count = list.size();
		for (int i = 0; i < count; i++) {
			T entry = loader.apply(list.func_150305_b(i));
			// Later entries with the same name overwrite earlier ones, and the map is not cleared
			// before loading.
			if (entry != null)
				taskStorage.put(entry.getName(), entry);
		}
	}

	public CompoundNBT write(CompoundNBT compound) {
		ListNBT list = new ListNBT();
		for (T entry : taskStorage.values()) {
			CompoundNBT nbt = saver.apply(entry);
			if (nbt != null)
				list.add(nbt);
		}
		compound.func_218657_a("tasks", list);
		return compound;
	}

	public boolean addTask(T task) {
		// putIfAbsent keeps the first task for a name, so a duplicate name or a null task returns
		// false and leaves the storage unchanged.
		if (task != null && this.taskStorage.putIfAbsent(task.getName(), task) == null) {
			this.markDirty();
			return true;
		}
		return false;
	}

	/**
	 * Returns the live key set, so changes made through it, such as retainAll, alter the stored
	 * tasks.
	 */
	public Set<String>		getTasks()				{
		return taskStorage.keySet();
	}

	public List<T>			getTaskEntries()		{
		return new ObjectArrayList<>(taskStorage.values());
	}

	public Set<String>		getActiveTasks()		{
		return activeTasks;
	}

	public T				getTask(String name)	{
		return taskStorage.get(name);
	}

	public boolean			isTaskActive(String name)	{
		return activeTasks.contains(name);
	}

	public boolean			stopTask(String name)	{
		return activeTasks.remove(name);
	}

	public void				startTask(String name)	{
		activeTasks.add(name);
	}

	public boolean removeTask(String name) {
		T task = this.taskStorage.remove(name);
		if (task != null) {
			this.activeTasks.remove(name);
			this.markDirty();
		}
		return task != null;
	}

	/**
	 * Scans in insertion order; with tasks A (overworld, active), B (overworld) and C (nether) and
	 * presentTypes holding the overworld, C is returned and added to activeTasks.
	 */
	public T getNextTask(Set<RegistryKey<World>> presentTypes) {
		for (T task : this.taskStorage.values())
			if (!this.activeTasks.contains(task.getName()) && !presentTypes.contains(task.dimension())) {
				activeTasks.add(task.getName());
				return task;
			}
		return null;
	}

	public void clear() {
		activeTasks.clear();
		taskStorage.clear();
		this.markDirty();
	}

	public int size() {
		return taskStorage.size();
	}

	protected Runnable getDirtyCall() {
		return this.dirtyCall;
	}

	public void markDirty() {
		this.dirtyCall.run();
	}
}
