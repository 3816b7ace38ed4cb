/*
 * Stores a registry numeric id and a count, and gives subclasses shared naming, packet encoding
 * and counting. Subclasses supply getKey(int) to turn the id into a registry key, and both
 * getKey() and getName() go through it. Counter tallies keys in first-seen order, and its map step
 * turns each tally into an entry through Mapper.
 */
package velrifen.common.tracker.types;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

import velrifen.base.api.TextUtil;

public abstract class BaseWorldEntry implements IWorldEntry {
	
	int id;
	int count;
	
	public BaseWorldEntry(int id, int count) {
		this.id = id;
		this.count = count;
	}
	
	/**
	 * Reads id then count in the same order write() emits them; swapping either side swaps the two
	 * fields on decode.
	 */
	public BaseWorldEntry(PacketBuffer buf) {
		this.id = buf.func_150792_a();
		this.count = buf.func_150792_a();
	}
	
	@Override
	public ResourceLocation getKey() {
		return getKey(this.id);
	}
	
	protected abstract ResourceLocation getKey(int id);
	
	@Override
	public ITextComponent getName() {
		return TextUtil.literalPascal(getKey(this.id).func_110623_a());
	}
	
	@Override
	public int getCount() {
		return this.count;
	}
	
	@Override
	public void write(PacketBuffer buffer) {
		buffer.func_150787_b(this.id);
		buffer.func_150787_b(this.count);
	}
	
	/**
	 * The cast requires the registry to be a ForgeRegistry, else a ClassCastException is thrown;
	 * the id is looked up by the value's registry name.
	 */
	protected static <T extends IForgeRegistryEntry<T>> int getId(IForgeRegistry<T> iregistry, T value) {
		ForgeRegistry<T> registry = (ForgeRegistry<T>) iregistry;
		return registry.getID(value.getRegistryName());
	}
	
	public static class Counter<T> {
		/**
		 * A linked map, so map() and merge() walk keys in the order they were first added; addTo
		 * starts an absent key at the map's default of 0.
		 */
		Object2IntLinkedOpenHashMap<T> counter = new Object2IntLinkedOpenHashMap<>();

		public void add(T key, int amount) {
			this.counter.addTo(key, amount);
		}
		
		public void add(T key) {
			this.counter.addTo(key, 1);
		}

		public void remove(Predicate<T> remove) {
			this.counter.keySet().removeIf(remove);
		}

		public <E> List<E> map(Mapper<T, E> function) {
			List<E> result = new ObjectArrayList<>();
			for (ObjectBidirectionalIterator<Object2IntMap.Entry<T>> iterator = this.counter.object2IntEntrySet()
					.iterator(); iterator.hasNext();) {
				Object2IntMap.Entry<T> entry = iterator.next();
				result.add(function.map(entry.getKey(), entry.getIntValue()));
			}
			return result;
		}

		/**
		 * Adds each of other's tallies into this counter; keys new to this counter are appended
		 * after its existing ones.
		 */
		public void merge(Counter<T> other) {
			for (ObjectBidirectionalIterator<Object2IntMap.Entry<T>> iterator = other.counter.object2IntEntrySet()
					.iterator(); iterator.hasNext();) {
				Object2IntMap.Entry<T> entry = iterator.next();
				this.counter.addTo(entry.getKey(), entry.getIntValue());
			}
		}

		public interface Mapper<T, E> {
			E map(T key, int count);
		}
	}
}
