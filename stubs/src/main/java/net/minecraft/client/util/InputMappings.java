// Stand-in for Minecraft's InputMappings: which keys are held; there is no GLFW window, so the state is set by whoever feeds input.
package net.minecraft.client.util;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

public class InputMappings {
	private static final IntSet HELD = new IntOpenHashSet();

	/** isKeyDown(window, GLFW key) */
	public static boolean func_216506_a(long window, int key) {
		synchronized (HELD) {
			return HELD.contains(key);
		}
	}

	/** holds or releases a GLFW key (the input the window would deliver) */
	public static void setKeyDown(int key, boolean down) {
		synchronized (HELD) {
			if (down)
				HELD.add(key);
			else
				HELD.remove(key);
		}
	}
}
