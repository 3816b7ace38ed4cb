// Stand-in for Minecraft's Ticket: a reason to keep a chunk at a level, made of a type, a level and a value.
package net.minecraft.world.server;

import java.util.Objects;

public final class Ticket<T> implements Comparable<Ticket<?>> {
	private final TicketType<T> type;
	private final int level;
	private final T value;
	/** the ticket manager's tick when the ticket was (last) added */
	long timestamp;

	Ticket(TicketType<T> type, int level, T value) {
		this.type = type;
		this.level = level;
		this.value = value;
	}

	/** getLevel */
	public int func_219477_b() {
		return level;
	}

	boolean isExpired(long now) {
		// A ticket expires once now - timestamp reaches the lifespan. Minecraft waits until it
		// exceeds it.
		return type.getLifespan() > 0 && now - timestamp >= type.getLifespan();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Ticket<?> other) {
		int result = Integer.compare(level, other.level);
		if (result != 0)
			return result;
		result = Integer.compare(System.identityHashCode(type), System.identityHashCode(other.type));
		if (result != 0)
			return result;
		return type.func_219490_b().compare(value, (T) other.value);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Ticket))
			return false;
		Ticket<?> ticket = (Ticket<?>) other;
		return level == ticket.level && type == ticket.type && Objects.equals(value, ticket.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, level, value);
	}

	@Override
	public String toString() {
		return "Ticket[" + type + " " + level + " (" + value + ")" + "]";
	}
}
