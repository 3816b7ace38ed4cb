/*
 * Keeps a FIFO pool of idle processors and a dimension-keyed map of running ones, and starts
 * stored tasks by moving a processor from the pool into that map. Processors enter the pool
 * through populate or consume. startTask, continueTask and findNextTask each check that a
 * processor is free and the task's dimension is not already in the map. They then claim a
 * processor, mark the task started in storage and create the task asynchronously. The created
 * result is handed to the processor on the server thread. The process map is supplied by the
 * caller and shared with it, and storage is fetched from the provider on every call.
 */
package velrifen.common.manager;

import com.google.common.base.Supplier;

import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.TextUtil;
import velrifen.common.base.IBaseTask;
import velrifen.common.base.IInteruptable;
import velrifen.common.base.SimpleTaskStorage;

public class TaskQueue<K extends IInteruptable, T extends IBaseTask<K>, P extends IProcess<K, T>> {
	/**
	 * Runtime class of the processor type, so consume can filter and cast untyped entries.
	 */
	Class<P> clz;
	boolean loadWorld;
	/**
	 * Capacity set by populate; continueTask and findNextTask refuse to start once the process map
	 * holds this many entries, while startTask does not check it.
	 */
	int size;
	/**
	 * Idle processors, handed out in the order they were enqueued.
	 */
	PriorityQueue<P> generators = new ObjectArrayFIFOQueue<>();
	/**
	 * Running processors keyed by dimension; a dimension already present blocks any further start
	 * for it.
	 */
	Map<RegistryKey<World>, IProcess<?, ?>> process;
	Supplier<SimpleTaskStorage<T>> storageProvider;

	public TaskQueue(boolean loadWorld, Class<P> clz, Map<RegistryKey<World>, IProcess<?, ?>> process, Supplier<SimpleTaskStorage<T>> storageProvider) {
		this.loadWorld = loadWorld;
		this.process = process;
		this.clz = clz;
		this.storageProvider = storageProvider;
	}

	/**
	 * Overwrites size and adds that many new processors without clearing the pool, so populate(2)
	 * called twice leaves four queued processors with a capacity of two.
	 */
	public void populate(int size, Supplier<P> creator) {
		this.size = size;
		for (int i = 0; i < size; i++) {
			generators.enqueue(creator.get());
		}
	}

	public boolean isEmpty() {
		return generators.isEmpty();
	}

	public List<T> getTasks() {
		return storageProvider.get().getTaskEntries();		
	}

	/**
	 * Objects that are not instances of the processor class are ignored without notice.
	 */
	public void consume(Object entry) {
		if (this.clz.isInstance(entry)) {
			this.generators.enqueue(this.clz.cast(entry));
		}
	}

	/** null if the queue should be emptied instead */
	public int removeTasks(String name) {
		// Result is the number of tasks removed: 1 or 0 for a name, or the stored count before
		// clearing for null, so five stored tasks give 5.
		SimpleTaskStorage<T> storage = storageProvider.get();
		if (name != null && storage.removeTask(name)) {
			return 1;
		} else if (name == null) {
			int size = storage.size();
			storage.clear();
			return size;
		} else
			return 0;
	}
	
	/**
	 * Only records the task without starting it; a null task or a name storage already holds is
	 * reported to the listener and gives false.
	 */
	public boolean storeTask(T task, Consumer<ITextComponent> listener, MinecraftServer server) {
		if (task == null) {
			listener.accept(TextUtil.impossibleScenario());
			return false;
		}
		SimpleTaskStorage<T> storage = storageProvider.get();
		if (!storage.addTask(task)) {
			listener.accept(TextUtil.translate("queue.chunk_pregen.errors.already_exists", task.getName()).func_240699_a_(TextFormatting.GOLD));
			return false;
		}
		return true;
	}

	/**
	 * The task is added to storage before the processor and dimension checks, so when those fail
	 * it stays stored and false is returned.
	 */
	public boolean startTask(T task, Consumer<ITextComponent> listener, MinecraftServer server) {
		if (task == null) {
			listener.accept(TextUtil.impossibleScenario());
			return false;
		}
		SimpleTaskStorage<T> storage = storageProvider.get();
		if (!storage.addTask(task)) {
			listener.accept(TextUtil.translate("queue.chunk_pregen.errors.already_exists", task.getName()).func_240699_a_(TextFormatting.GOLD));
			return false;
		}
		if (generators.isEmpty()) {
			listener.accept(TextUtil.translateStyled("queue.chunk_pregen.errors.no_processors", TextFormatting.AQUA));
			return false;
		}
		// Only one processor may work on a dimension at a time.
		if (process.containsKey(task.dimension())) {
			listener.accept(TextUtil.translateStyled("queue.chunk_pregen.errors.dimension_busy", TextFormatting.AQUA));
			return false;
		}
		// The dimension is put in the map before the asynchronous creation, so any later start for
		// it sees it busy while the task is still being prepared.
		P processor = generators.dequeue();
		process.put(task.dimension(), processor);
		// The same progress object goes to prepaireTask and to createTask, linking the processor
		// to the creation's progress.
		IProcess.PrepareProgress progress = new IProcess.PrepareProgress();
		processor.prepaireTask(progress, task.getName());
		storage.startTask(task.getName());
		// Creation runs on the executor from the Util call, and its result is handled on the
		// server thread. If the creation fails or the processor rejects the task, it is
		// interrupted, dropped from storage and the dimension is released through onTaskFinished.
		task.createTask(server.func_71218_a(task.dimension()), Util.func_215072_e(), progress).exceptionally(error -> null).thenAcceptAsync(interruptable -> {
			if (processor.startTask(task, interruptable)) {
				listener.accept(TextUtil.translate("queue.chunk_pregen.starting", task.getName()));
			} else {
				// exceptionally turns a creation failure into a null value, so the handler still
				// runs and this null check skips interrupting when nothing was created.
				if (interruptable != null)
					interruptable.interrupt();
				storage.removeTask(task.getName());
				listener.accept(TextUtil.translate("queue.chunk_pregen.interrupted", task.getName()));
				ServerManager.INSTANCE.onTaskFinished(task.dimension());
			}
		}, server);
		// Sent at once, so this message comes before the asynchronous starting or interrupted
		// message.
		listener.accept(TextUtil.translate("queue.chunk_pregen.preparing", task.getName()));
		return true;

	}

	/**
	 * Restarts a task already in storage by name and returns false without any message if no
	 * processor is idle, capacity is reached, the name is unknown or its dimension is busy.
	 */
	public boolean continueTask(String name, Consumer<ITextComponent> listener, MinecraftServer server) {
		if (generators.isEmpty() || process.size() >= size)
			return false;
		SimpleTaskStorage<T> storage = storageProvider.get();
		T task = storage.getTask(name);
		if (task == null)
			return false;
		if (process.containsKey(task.dimension()))
			return false;
		P processor = generators.dequeue();
		process.put(task.dimension(), processor);
		IProcess.PrepareProgress progress = new IProcess.PrepareProgress();
		processor.prepaireTask(progress, task.getName());
		storage.startTask(name);
		// Same creation flow as startTask: a rejected or failed task is removed from storage and
		// its dimension released.
		task.createTask(server.func_71218_a(task.dimension()), Util.func_215072_e(), progress).exceptionally(error -> null).thenAcceptAsync(interruptable -> {
			if (processor.startTask(task, interruptable)) {
				listener.accept(TextUtil.translate("queue.chunk_pregen.starting", task.getName()));
			} else {
				if (interruptable != null)
					interruptable.interrupt();
				storage.removeTask(task.getName());
				listener.accept(TextUtil.translate("queue.chunk_pregen.interrupted", task.getName()));
				ServerManager.INSTANCE.onTaskFinished(task.dimension());
			}
		}, server);
		listener.accept(TextUtil.translate("queue.chunk_pregen.preparing", task.getName()));
		return true;
	}


	/**
	 * Picks the next stored task itself; ignoreFailLog suppresses the failure messages, while
	 * false is still returned.
	 */
	public boolean findNextTask(Consumer<ITextComponent> listener, MinecraftServer server, boolean ignoreFailLog) {
		if (generators.isEmpty()) {
			if (!ignoreFailLog)
				listener.accept(TextUtil.translateStyled("queue.chunk_pregen.errors.continue.no_processors", TextFormatting.RED));
			return false;
		}
		if (process.size() >= size) {
			if (!ignoreFailLog)
				listener.accept(TextUtil.translateStyled("queue.chunk_pregen.errors.continue.no_space", TextFormatting.RED));
			return false;
		}
		SimpleTaskStorage<T> storage = storageProvider.get();
		// Busy dimensions are passed in so storage can skip tasks for them; the check below still
		// rejects a task whose dimension is in use.
		T task = storage.getNextTask(process.keySet());
		if (task == null) {
			if (!ignoreFailLog)
				listener.accept(TextUtil.translateStyled("queue.chunk_pregen.errors.continue.no_task", TextFormatting.RED));
			return false;
		}
		if (process.containsKey(task.dimension())) {
			if (!ignoreFailLog)
				listener.accept(TextUtil.translate("queue.chunk_pregen.errors.continue.no_dimension", TextUtil.dimension(task.dimension())).func_240699_a_(TextFormatting.RED));
			return false;
		}
		P processor = generators.dequeue();
		process.put(task.dimension(), processor);
		IProcess.PrepareProgress progress = new IProcess.PrepareProgress();
		processor.prepaireTask(progress, task.getName());
		storage.startTask(task.getName());
		task.createTask(server.func_71218_a(task.dimension()), Util.func_215072_e(), progress).exceptionally(error -> null).thenAcceptAsync(interruptable -> {
			if (processor.startTask(task, interruptable)) {
				listener.accept(TextUtil.translate("queue.chunk_pregen.starting", task.getName()));
			} else {
				if (interruptable != null)
					interruptable.interrupt();
				storage.removeTask(task.getName());
				listener.accept(TextUtil.translate("queue.chunk_pregen.interrupted", task.getName()));
				ServerManager.INSTANCE.onTaskFinished(task.dimension());
			}
		}, server);
		listener.accept(TextUtil.translate("queue.chunk_pregen.preparing", task.getName()));
		return true;
	}
}
