// Stand-in for Minecraft's TicketManager: the chunk tickets of a dimension; a ticket at level L puts the chunks around it at L + distance (up to the loaded range), and synced changes make, move and drop chunk holders.
package net.minecraft.world.server;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import velrifen.base.mixins.common.storage.TicketManagerMixin;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.util.concurrent.ITaskExecutor;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkTaskPriorityQueueSorter;

/**
 * Only tickets at a given level are kept here. Minecraft also tracks players and the view distance
 * around them.
 */
public class TicketManager implements TicketManagerMixin {
	private static final int UNLOADED = ChunkManager.field_219249_a + 1;
	private final Long2ObjectOpenHashMap<SortedSet<Ticket<?>>> tickets = new Long2ObjectOpenHashMap<>();
	/** the level of every position within the loaded range, as of the last sync */
	private Long2IntOpenHashMap levels = new Long2IntOpenHashMap();
	private final ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> ticketThrottlerReleaser;
	private boolean dirty;
	private long currentTime;

	public TicketManager(Executor executor) {
		// Each entry runs straight on the executor here, without Minecraft's priority sorting and
		// throttling.
		this.ticketThrottlerReleaser = entry -> executor.execute(entry.task());
		levels.defaultReturnValue(UNLOADED);
	}

	@Override
	public ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> getLightTasks() {
		return ticketThrottlerReleaser;
	}

	private synchronized void add(long pos, Ticket<?> ticket) {
		ticket.timestamp = currentTime;
		SortedSet<Ticket<?>> set = tickets.computeIfAbsent(pos, key -> new TreeSet<>());
		if (!set.add(ticket))
			for (Ticket<?> existing : set)
				if (existing.equals(ticket))
					existing.timestamp = currentTime;
		dirty = true;
	}

	private synchronized void remove(long pos, Ticket<?> ticket) {
		SortedSet<Ticket<?>> set = tickets.get(pos);
		if (set == null || !set.remove(ticket))
			return;
		if (set.isEmpty())
			tickets.remove(pos);
		dirty = true;
	}

	/** registerWithLevel: adds a ticket at exactly the given level */
	public <T> void func_219356_a(TicketType<T> type, ChunkPos pos, int level, T value) {
		add(pos.func_201841_a(), new Ticket<>(type, level, value));
	}

	/** releaseWithLevel: removes the ticket of that type, level and value */
	public <T> void func_219345_b(TicketType<T> type, ChunkPos pos, int level, T value) {
		remove(pos.func_201841_a(), new Ticket<>(type, level, value));
	}

	/** tick: one tick passes; tickets of types with a lifespan expire */
	public synchronized void tick() {
		currentTime++;
		for (Iterator<Long2ObjectMap.Entry<SortedSet<Ticket<?>>>> iterator = tickets.long2ObjectEntrySet().iterator(); iterator.hasNext();) {
			SortedSet<Ticket<?>> set = iterator.next().getValue();
			if (set.removeIf(ticket -> ticket.isExpired(currentTime)))
				dirty = true;
			if (set.isEmpty())
				iterator.remove();
		}
	}

	/** the level of every position: each ticket's level plus the (chessboard) distance to it, the lowest winning, up to the loaded range */
	private Long2IntOpenHashMap propagate() {
		Long2IntOpenHashMap result = new Long2IntOpenHashMap();
		result.defaultReturnValue(UNLOADED);
		LongArrayList[] buckets = new LongArrayList[UNLOADED];
		for (Long2ObjectMap.Entry<SortedSet<Ticket<?>>> entry : tickets.long2ObjectEntrySet()) {
			int level = Math.max(0, entry.getValue().first().func_219477_b());
			if (level < UNLOADED && level < result.get(entry.getLongKey())) {
				result.put(entry.getLongKey(), level);
				(buckets[level] == null ? buckets[level] = new LongArrayList() : buckets[level]).add(entry.getLongKey());
			}
		}
		for (int level = 0; level < UNLOADED - 1; level++) {
			if (buckets[level] == null)
				continue;
			for (int i = 0; i < buckets[level].size(); i++) {
				long pos = buckets[level].getLong(i);
				if (result.get(pos) != level)
					continue;
				int x = ChunkPos.func_212578_a(pos), z = ChunkPos.func_212579_b(pos);
				for (int dx = -1; dx <= 1; dx++)
					for (int dz = -1; dz <= 1; dz++) {
						long next = ChunkPos.func_77272_a(x + dx, z + dz);
						if (level + 1 < result.get(next)) {
							result.put(next, level + 1);
							(buckets[level + 1] == null ? buckets[level + 1] = new LongArrayList() : buckets[level + 1]).add(next);
						}
					}
			}
		}
		return result;
	}

	/** processUpdates: gives each position whose level changed its holder at the new level (dropping those past the range); whether anything changed */
	public boolean func_219353_a(ChunkManager manager) {
		Long2IntOpenHashMap old, updated;
		synchronized (this) {
			if (!dirty)
				return false;
			dirty = false;
			old = levels;
			updated = levels = propagate();
		}
		LongOpenHashSet changed = new LongOpenHashSet();
		for (Long2IntMap.Entry entry : updated.long2IntEntrySet())
			if (old.get(entry.getLongKey()) != entry.getIntValue())
				changed.add(entry.getLongKey());
		for (Long2IntMap.Entry entry : old.long2IntEntrySet())
			if (!updated.containsKey(entry.getLongKey()))
				changed.add(entry.getLongKey());
		for (long pos : changed)
			manager.func_219220_a(pos, updated.get(pos));
		return !changed.isEmpty();
	}
}
