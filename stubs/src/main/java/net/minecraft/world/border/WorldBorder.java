// Stand-in for Minecraft's WorldBorder: centre and diameter of a world's border, told on to its listeners.
package net.minecraft.world.border;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorldBorder {
	private final List<IBorderListener> listeners = new CopyOnWriteArrayList<>();
	private double centerX;
	private double centerZ;
	private double diameter = 6.0E7D;

	/** addListener */
	public void func_177737_a(IBorderListener listener) {
		listeners.add(listener);
	}

	/** getCenterX */
	public double func_230316_a_() {
		return centerX;
	}

	/** getCenterZ */
	public double func_230317_b_() {
		return centerZ;
	}

	/** getDiameter */
	public double func_177741_h() {
		return diameter;
	}

	/** setCenter */
	public void func_177739_c(double x, double z) {
		this.centerX = x;
		this.centerZ = z;
		for (IBorderListener listener : listeners)
			listener.func_177693_a(this, x, z);
	}

	/** setTransition: the new diameter, at once */
	public void func_177750_a(double diameter) {
		this.diameter = diameter;
		for (IBorderListener listener : listeners)
			listener.func_177694_a(this, diameter);
	}
}
