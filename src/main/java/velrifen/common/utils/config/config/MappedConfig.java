package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A keyed view of a ParsedArray. It is rebuilt from the array after every change of the array, so
 * it always matches what the array holds; when two elements share a key the later one wins.
 */
public class MappedConfig<K, V>
{
	final Supplier<Map<K, V>> builder;
	/**
	 * Volatile so a rebuild on another thread is seen without locking; a published map is never
	 * changed afterwards.
	 */
	volatile Map<K, V> mapped;
	
	<T> MappedConfig(ConfigEntry.ParsedArray<T> array, Function<T, K> key, Function<T, V> value)
	{
		this.builder = () -> {
			Map<K, V> result = new Object2ObjectLinkedOpenHashMap<>();
			for(T entry : array.getValue())
			{
				// Elements (a, 1) then (a, 2) map a to 2.
				result.put(key.apply(entry), value.apply(entry));
			}
			return result;
		};
		// Built once here so get() never finds a null map.
		this.mapped = builder.get();
	}
	
	/**
	 * Null when no element has this key.
	 */
	public V get(K key)
	{
		return mapped.get(key);
	}
	
	void rebuild()
	{
		this.mapped = builder.get();
	}
}
