/*
 * Saved world data named "pregen_storage" that bundles the generation task storage, the deletion
 * task storage and the listener choices. Both task storages are given this object's own dirty
 * method, so any change they report marks this data for saving. Generation and deletion data are
 * nested under separate "generation" and "deletion" compounds. The static helpers resolve the data
 * through the current server on each call and merge names from both task storages.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Set;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.common.deleter.tasks.IDeletionTask;

public class TaskStorage extends WorldSavedData {

	/**
	 * Method reference to the saved data's dirty marker, shared by the task storages and their
	 * execution memories.
	 */
	GenTaskStorage				storage		= new GenTaskStorage(this::func_76185_a);
	SimpleTaskStorage<IDeletionTask>	deletion	= new SimpleTaskStorage<>(this::func_76185_a, IDeletionTask::loadTask, IDeletionTask::saveTask);
	ListenerStorage				listeners	= new ListenerStorage();

	public TaskStorage() {
		super("pregen_storage");
	}

	@Override
	public void func_76184_a(CompoundNBT nbt) {
		// The listener choices are not part of what is read or written here.
		storage.read(nbt.func_74775_l("generation"));
		deletion.read(nbt.func_74775_l("deletion"));
	}

	@Override
	public CompoundNBT func_189551_b(CompoundNBT compound) {
		compound.func_218657_a("generation", this.storage.write(new CompoundNBT()));
		compound.func_218657_a("deletion", this.deletion.write(new CompoundNBT()));
		return compound;
	}

	public static GenTaskStorage getGenStorage() {
		return getStorage().storage;
	}

	public static SimpleTaskStorage<IDeletionTask> getDeletionStorage() {
		return getStorage().deletion;
	}

	public static ListenerStorage getListeners() {
		return getStorage().listeners;
	}

	public static TaskStorage getStorage() {
		// Looks up the data by its name through the current server's world storage, passing the
		// constructor to build it when no instance exists yet.
		return ServerLifecycleHooks.getCurrentServer().func_241755_D_().func_217481_x().func_215752_a(TaskStorage::new, "pregen_storage");
	}

	/**
	 * A fresh linked set, so generation names come first and a name used by both storages appears
	 * once.
	 */
	public static Set<String> getActiveTasks() {
		Set<String> names = new ObjectLinkedOpenHashSet<>();
		names.addAll(TaskStorage.getGenStorage().getActiveTasks());
		names.addAll(TaskStorage.getDeletionStorage().getActiveTasks());
		return names;
	}

	public static Set<String> getTasks() {
		Set<String> names = new ObjectLinkedOpenHashSet<>();
		names.addAll(TaskStorage.getGenStorage().getTasks());
		names.addAll(TaskStorage.getDeletionStorage().getTasks());
		return names;
	}

}
