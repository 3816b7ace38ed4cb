// Stand-in for Minecraft's TicketType: the kind of a chunk ticket, with the order of its values.
package net.minecraft.world.server;

import java.util.Comparator;

public class TicketType<T> {
	private final String name;
	private final Comparator<T> comparator;

	private TicketType(String name, Comparator<T> comparator) {
		this.name = name;
		this.comparator = comparator;
	}

	/** create: a type whose tickets never expire */
	public static <T> TicketType<T> func_219484_a(String name, Comparator<T> comparator) {
		return new TicketType<>(name, comparator);
	}

	/** getComparator */
	public Comparator<T> func_219490_b() {
		return comparator;
	}

	@Override
	public String toString() {
		return name;
	}
}
