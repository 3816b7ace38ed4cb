// Stand-in for Minecraft's IBorderListener: told when a world border changes.
package net.minecraft.world.border;

public interface IBorderListener {
	/** onSizeChanged */
	void func_177694_a(WorldBorder border, double newSize);

	/** onCenterChanged */
	void func_177693_a(WorldBorder border, double x, double z);

	/** a listener that makes another border follow */
	class Impl implements IBorderListener {
		private final WorldBorder worldBorder;

		public Impl(WorldBorder border) {
			this.worldBorder = border;
		}

		@Override
		public void func_177694_a(WorldBorder border, double newSize) {
			worldBorder.func_177750_a(newSize);
		}

		@Override
		public void func_177693_a(WorldBorder border, double x, double z) {
			worldBorder.func_177739_c(x, z);
		}
	}
}
