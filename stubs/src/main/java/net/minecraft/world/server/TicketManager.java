// Stand-in for Minecraft's TicketManager: the chunk tickets of a dimension; pending changes make, move and drop chunk holders when synced.
package net.minecraft.world.server;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import velrifen.base.mixins.common.storage.TicketManagerMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.util.concurrent.ITaskExecutor;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkTaskPriorityQueueSorter;

public class TicketManager implements TicketManagerMixin {
	private final Long2ObjectOpenHashMap<SortedSet<Ticket<?>>> tickets = new Long2ObjectOpenHashMap<>();
	private final LongLinkedOpenHashSet pending = new LongLinkedOpenHashSet();
	private final ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> ticketThrottlerReleaser;

	public TicketManager(Executor executor) {
		this.ticketThrottlerReleaser = entry -> executor.execute(entry.task());
	}

	@Override
	public ITaskExecutor<ChunkTaskPriorityQueueSorter.RunnableEntry> getLightTasks() {
		return ticketThrottlerReleaser;
	}

	/** registerTicking (Forge): adds a ticket at exactly the given level, so that func_219345_b with the same arguments removes it */
	public synchronized <T> void registerTicking(TicketType<T> type, ChunkPos pos, int level, T value) {
		if (tickets.computeIfAbsent(pos.func_201841_a(), key -> new TreeSet<>()).add(new Ticket<>(type, level, value)))
			pending.add(pos.func_201841_a());
	}

	/** releaseWithLevel: removes the ticket of that type, level and value */
	public synchronized <T> void func_219345_b(TicketType<T> type, ChunkPos pos, int level, T value) {
		long key = pos.func_201841_a();
		SortedSet<Ticket<?>> set = tickets.get(key);
		if (set == null || !set.remove(new Ticket<>(type, level, value)))
			return;
		if (set.isEmpty())
			tickets.remove(key);
		pending.add(key);
	}

	/** getLevel: the lowest ticket level at a position, or above the loaded range when it has none */
	private int getLevel(long pos) {
		SortedSet<Ticket<?>> set = tickets.get(pos);
		return set == null ? ChunkManager.field_219249_a + 1 : set.first().func_219477_b();
	}

	/** processUpdates: gives each changed position's holder its new level; whether anything changed */
	public synchronized boolean func_219353_a(ChunkManager manager) {
		if (pending.isEmpty())
			return false;
		for (LongIterator iterator = pending.iterator(); iterator.hasNext();) {
			long pos = iterator.nextLong();
			manager.func_219220_a(pos, getLevel(pos));
		}
		pending.clear();
		return true;
	}
}
