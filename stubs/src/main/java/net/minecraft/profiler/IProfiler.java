// Stand-in for Minecraft's IProfiler: section markers, inert.
package net.minecraft.profiler;

public interface IProfiler {
	IProfiler EMPTY = new IProfiler() {
	};

	/** startSection */
	default void func_76320_a(String name) {
	}

	/** endSection */
	default void func_76319_b() {
	}
}
