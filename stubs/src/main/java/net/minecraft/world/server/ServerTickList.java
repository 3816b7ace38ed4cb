// Stand-in for Minecraft's ServerTickList: the scheduled block or fluid ticks of a dimension.
package net.minecraft.world.server;

import java.util.HashSet;
import java.util.Set;

public class ServerTickList<T> {
	private final Set<Long> scheduled = new HashSet<>();

	/** getPendingCount */
	public int func_225420_a() {
		// Always 0 here, since nothing is ever scheduled, unlike Minecraft.
		return scheduled.size();
	}
}
