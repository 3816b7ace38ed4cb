/*
 * Remembers, per listener, whether it wants process messages automatically (true) or has chosen to
 * ignore them (false). A listener that is not in the map has made no choice at all. The linked map
 * keeps insertion order, so NBT output and updateListeners follow the order listeners were first
 * added. Listeners are identified through ProcessListener.create, so the text "server" and a null
 * UUID both refer to the shared SERVER listener.
 */
package velrifen.common.base;

import it.unimi.dsi.fastutil.objects.Object2BooleanLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMaps;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

public class ListenerStorage {

	/**
	 * Three-way state per id: true for auto-listening, false for ignoring, absent for no choice.
	 */
	Object2BooleanMap<ProcessListener> listeners = new Object2BooleanLinkedOpenHashMap<>();

	/**
	 * Entries are merged into the current map, not replacing it; a bad id string makes
	 * ProcessListener.create fail while parsing.
	 */
	public void read(CompoundNBT nbt) {
		ListNBT list = nbt.func_150295_c("autoListeners", 10);
		int count = list.size();
		for (int i = 0; i < count; i++) {
			CompoundNBT data = list.func_150305_b(i);
			listeners.put(ProcessListener.create(data.func_74779_i("id")), data.func_74767_n("state"));
		}
	}

	public CompoundNBT write(CompoundNBT nbt) {
		ListNBT list = new ListNBT();
		for (Object2BooleanMap.Entry<ProcessListener> entry : Object2BooleanMaps.fastIterable(listeners)) {
			CompoundNBT data = new CompoundNBT();
			data.func_74757_a("state", entry.getBooleanValue());
			data.func_74778_a("id", entry.getKey().save());
			list.add(data);
		}
		nbt.func_218657_a("autoListeners", list);
		return nbt;
	}

	/**
	 * Adds only the auto-listening entries to the caller's set and leaves ignoring entries
	 * untouched.
	 */
	public void updateListeners(Set<ProcessListener> globalListeners) {
		for (Object2BooleanMap.Entry<ProcessListener> entry : Object2BooleanMaps.fastIterable(listeners))
			if (entry.getBooleanValue())
				globalListeners.add(entry.getKey());
	}

	public boolean add(UUID id, boolean listen) {
		ProcessListener listener = ProcessListener.create(id);
		// For an existing entry, put returns the previous flag, so the result is true only when
		// the flag changed; stored true with listen false gives true, stored true with listen true
		// gives false.
		if (this.listeners.containsKey(listener))
			return this.listeners.put(listener, listen) != listen;
		this.listeners.put(listener, listen);
		return true;
	}

	public boolean remove(UUID id) {
		ProcessListener listener = ProcessListener.create(id);
		if (listeners.containsKey(listener)) {
			this.listeners.removeBoolean(listener);
			return true;
		}
		return false;
	}

	public boolean contains(UUID id) {
		return this.listeners.containsKey(ProcessListener.create(id));
	}

	/**
	 * True only for an explicit false entry; an unknown id is not counted as ignoring.
	 */
	public boolean isIgnoring(UUID id) {
		ProcessListener listener = ProcessListener.create(id);
		return this.listeners.containsKey(listener) && !this.listeners.getBoolean(listener);
	}

	public boolean isAutoListening(UUID id) {
		// An absent id reads as the map's default false, so unknown and ignoring ids both return
		// false here.
		return this.listeners.getBoolean(ProcessListener.create(id));
	}

	public int getState(UUID id) {
		ProcessListener listener = ProcessListener.create(id);
		// Encodes the state as 0 for auto-listening, 1 for ignoring and 2 for no entry.
		return listeners.containsKey(listener) ? (listeners.getBoolean(listener) ? 0 : 1) : 2;
	}

}
