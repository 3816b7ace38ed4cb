// Stand-in for Forge's BlockEvent: posted about a block change in a world.
package net.minecraftforge.event.world;

import net.minecraft.world.IWorld;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
	private final IWorld world;

	public BlockEvent(IWorld world) {
		this.world = world;
	}

	public IWorld getWorld() {
		return world;
	}

	/** Posted when a changed block notifies its neighbours; canceling stops the notification. */
	@Cancelable
	public static class NeighborNotifyEvent extends BlockEvent {
		public NeighborNotifyEvent(IWorld world) {
			super(world);
		}
	}
}
