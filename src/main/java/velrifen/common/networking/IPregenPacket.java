/*
 * Defines how each packet writes, reads and processes itself, and offers count-prefixed helpers
 * for maps and collections. The helpers write the element count before the entries, and the
 * readers read that count first, so both sides must use matching element readers and writers.
 * Packets run on the main thread unless they override requiresMainThread, and IRequestPacket gives
 * request packets an empty payload.
 */
package velrifen.common.networking;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;

import velrifen.base.api.TextUtil;

public interface IPregenPacket {
	public static final DecimalFormat NUMBERS = TextUtil.NUMBERS;
	public static final DecimalFormat FLOATING_NUMBERS = TextUtil.FLOATING_NUMBERS;

	void write(PacketBuffer buffer);

	void read(PacketBuffer buffer);

	void process(PlayerEntity ctx);

	default boolean requiresMainThread() {
		return true;
	}

	public interface IRequestPacket extends IPregenPacket {

		@Override
		default void write(PacketBuffer buffer) {}

		@Override
		default void read(PacketBuffer buffer) {}
	}

	/**
	 * Writes the entry count, then each key immediately followed by its value.
	 */
	public static <K, V> void writeMap(PacketBuffer buffer, Map<K, V> elements, BiConsumer<PacketBuffer, K> keyWriter, BiConsumer<PacketBuffer, V> valueWriter) {
		buffer.func_150787_b(elements.size());
		for (Map.Entry<K, V> entry : elements.entrySet()) {
			keyWriter.accept(buffer, entry.getKey());
			valueWriter.accept(buffer, entry.getValue());
		}
	}

	/**
	 * All size entries are read from the buffer, but pairs with a null key or value are dropped
	 * and duplicate keys overwrite, so output can end up with fewer than size entries.
	 */
	public static <K, V> void readMap(PacketBuffer buffer, Map<K, V> output, Function<PacketBuffer, K> keyReader, Function<PacketBuffer, V> valueReader) {
		int size = buffer.func_150792_a();
		for (int i = 0; i < size; i++) {
			K key = keyReader.apply(buffer);
			V value = valueReader.apply(buffer);
			if (key != null && value != null)
				output.put(key, value);
		}
	}

	public static <T> void writeCollection(PacketBuffer buffer, Collection<T> elements, BiConsumer<T, PacketBuffer> action) {
		buffer.func_150787_b(elements.size());
		for (T entry : elements)
			action.accept(entry, buffer);
	}

	/**
	 * Same layout as writeCollection; only the writer's argument order differs.
	 */
	public static <T> void writeCollectionReverse(PacketBuffer buffer, Collection<T> elements, BiConsumer<PacketBuffer, T> action) {
		buffer.func_150787_b(elements.size());
		for (T entry : elements)
			action.accept(buffer, entry);
	}

	/**
	 * Null parse results are consumed from the buffer but not added, keeping the buffer position
	 * aligned for what follows.
	 */
	public static <T> void readCollection(PacketBuffer buffer, Collection<T> output, Function<PacketBuffer, T> parser) {
		int size = buffer.func_150792_a();
		for (int i = 0; i < size; i++) {
			T result = parser.apply(buffer);
			if (result != null)
				output.add(result);
		}
	}
}
