// Stand-in for Minecraft's TicketType: the kind of a chunk ticket, with the order of its values and how long its tickets last.
package net.minecraft.world.server;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.util.math.ChunkPos;

/**
 * Only these two types exist here. Minecraft defines more, such as START, FORCED and PORTAL.
 */
public class TicketType<T> {
	/** the stand-in's own types: a chunk loaded on request (kept one tick), and the chunks around a player */
	public static final TicketType<ChunkPos> UNKNOWN = new TicketType<>("unknown", Comparator.comparingLong(ChunkPos::func_201841_a), 1L);
	public static final TicketType<UUID> PLAYER = new TicketType<>("player", Comparator.<UUID>naturalOrder(), 0L);

	private final String name;
	private final Comparator<T> comparator;
	private final long lifespan;

	private TicketType(String name, Comparator<T> comparator, long lifespan) {
		this.name = name;
		this.comparator = comparator;
		this.lifespan = lifespan;
	}

	/** create: a type whose tickets never expire */
	public static <T> TicketType<T> func_219484_a(String name, Comparator<T> comparator) {
		return new TicketType<>(name, comparator, 0L);
	}

	/** getComparator */
	public Comparator<T> func_219490_b() {
		return comparator;
	}

	/** the ticks a ticket of this type lasts, 0 for ever */
	public long getLifespan() {
		return lifespan;
	}

	@Override
	public String toString() {
		return name;
	}
}
