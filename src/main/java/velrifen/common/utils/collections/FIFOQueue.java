package velrifen.common.utils.collections;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.NoSuchElementException;

import it.unimi.dsi.fastutil.PriorityQueue;

/**
 * First in, first out queue behind the fastutil PriorityQueue interface; it keeps no order other
 * than insertion, so comparator() is null.
 */
public class FIFOQueue<T> implements PriorityQueue<T> {
	ArrayDeque<T> queue = new ArrayDeque<>();
	
	@Override
	public void enqueue(T value) {
		// ArrayDeque takes no null elements, so enqueueing null throws.
		queue.addLast(value);
	}
	
	@Override
	public T dequeue() {
		// ArrayDeque would return null on an empty queue. The check makes it throw, as the
		// PriorityQueue interface expects.
		if(queue.isEmpty()) throw new NoSuchElementException();
		return queue.pollFirst();
	}
	
	@Override
	public T first() {
		if(queue.isEmpty()) throw new NoSuchElementException();
		return queue.peekFirst();
	}
	
	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	@Override
	public int size() {
		return queue.size();
	}
	
	@Override
	public void clear() {
		queue.clear();
	}
	
	@Override
	public Comparator<? super T> comparator() {
		return null;
	}
}
