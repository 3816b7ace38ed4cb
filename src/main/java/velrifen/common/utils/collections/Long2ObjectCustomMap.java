package velrifen.common.utils.collections;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

/**
 * Insertion ordered copy of a long keyed map, so the oldest entry can be found with firstLongKey
 * and dropped with removeFirst. It replaces the host's point-of-interest storage.
 */
public class Long2ObjectCustomMap<V> extends Long2ObjectLinkedOpenHashMap<V> {
	private static final long serialVersionUID = 1L;
	
	public Long2ObjectCustomMap(Long2ObjectMap<V> source) {
		// The entries are copied in the source's iteration order, which becomes the insertion
		// order.
		super(source);
	}
}
