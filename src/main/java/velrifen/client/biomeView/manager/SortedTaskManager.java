/*
 * Runs tasks on a fixed-size pool whose work queue is a priority queue ordered by the given
 * comparator, so waiting tasks start in sorted order. Each task gets the shared output queue
 * before it is queued and adds its process() result there. drainQueue then hands results to a
 * consumer on the caller's thread.
 */
package velrifen.client.biomeView.manager;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class SortedTaskManager<E, T extends SortedTaskManager.OutputTask<E>> {

	Comparator<T> sorter;
	BlockingQueue<T> taskList;
	ThreadPoolExecutor service;
	BlockingQueue<E> outputList = new LinkedBlockingQueue<>();

	public SortedTaskManager(int threads, Comparator<T> sorter) {
		this.sorter = sorter;
		this.taskList = new PriorityBlockingQueue<>(11, sorter);
		// taskList is cast so the executor takes work straight from the sorted queue, and equal
		// core and max sizes keep the pool at a fixed size.
		this.service = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS, (BlockingQueue<Runnable>)BlockingQueue.class.cast(this.taskList));
	}

	public void addTask(T task) {
		task.setOutputQueue(outputList);
		taskList.add(task);
		service.prestartAllCoreThreads();
	}

	public void addTasks(List<T> tasks) {
		for (T entry : tasks) {
			entry.setOutputQueue(outputList);
		}
		// Pending tasks are moved into the passed list, sorted with it and re-added, so the
		// caller's list is modified.
		taskList.drainTo(tasks);
		tasks.sort(sorter);
		taskList.addAll(tasks);
		service.prestartAllCoreThreads();
	}

	public void clear() {
		taskList.clear();
	}

	public void shutdown() {
		taskList.clear();
		service.shutdown();
		try {
			service.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public <K> void drainQueue(K value, BiConsumer<K, E> output) {
		E last;
		while ((last = outputList.poll()) != null) {
			output.accept(value, last);
		}
	}

	public int getActiveTasks() {
		// Sums queued tasks, threads currently running, and results not yet drained.
		return taskList.size() + service.getActiveCount() + outputList.size();
	}

	public static abstract class OutputTask<T> implements Runnable {

		BlockingQueue<T> list;

		public void setOutputQueue(BlockingQueue<T> list) {
			this.list = list;
		}

		@Override
		public void run() {
			list.add(process());
		}

		protected abstract T process();
	}
}
