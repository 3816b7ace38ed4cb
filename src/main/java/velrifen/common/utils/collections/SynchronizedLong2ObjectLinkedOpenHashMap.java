/*
 * Each lookup, insert, removal and reordering call this class overrides takes the map's own
 * monitor and then delegates to the fastutil parent. The move-to-first and move-to-last methods
 * and the first and last key methods let a caller keep an order and drop entries from either end
 * while other threads use the map. Each call is atomic on its own, but a sequence such as
 * firstLongKey followed by removeFirst takes two separate locks.
 */
package velrifen.common.utils.collections;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

/**
 * Linked long keyed map whose operations lock the map, so the server thread and the pregen
 * workers can share the host's region file cache.
 */
public class SynchronizedLong2ObjectLinkedOpenHashMap<V> extends Long2ObjectLinkedOpenHashMap<V> {
	private static final long serialVersionUID = 1L;
	
	public SynchronizedLong2ObjectLinkedOpenHashMap(Long2ObjectLinkedOpenHashMap<V> source) {
		super(source);
	}
	
	@Override
	public synchronized V get(long key) {
		return super.get(key);
	}
	
	@Override
	public synchronized V put(long key, V value) {
		return super.put(key, value);
	}
	
	@Override
	public synchronized V remove(long key) {
		return super.remove(key);
	}
	
	@Override
	public synchronized boolean containsKey(long key) {
		return super.containsKey(key);
	}
	
	@Override
	public synchronized int size() {
		return super.size();
	}
	
	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
	}
	
	/**
	 * The read and the reorder happen under one lock, so no other thread can act between finding
	 * the entry and moving it.
	 */
	@Override
	public synchronized V getAndMoveToFirst(long key) {
		return super.getAndMoveToFirst(key);
	}
	
	@Override
	public synchronized V getAndMoveToLast(long key) {
		return super.getAndMoveToLast(key);
	}
	
	@Override
	public synchronized V putAndMoveToFirst(long key, V value) {
		return super.putAndMoveToFirst(key, value);
	}
	
	@Override
	public synchronized V putAndMoveToLast(long key, V value) {
		return super.putAndMoveToLast(key, value);
	}
	
	@Override
	public synchronized V removeFirst() {
		return super.removeFirst();
	}
	
	@Override
	public synchronized V removeLast() {
		return super.removeLast();
	}
	
	@Override
	public synchronized long firstLongKey() {
		return super.firstLongKey();
	}
	
	@Override
	public synchronized long lastLongKey() {
		return super.lastLongKey();
	}
}
