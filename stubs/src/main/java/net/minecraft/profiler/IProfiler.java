// Stand-in for Minecraft's IProfiler: section markers, inert.
package net.minecraft.profiler;

/**
 * Declares no methods, unlike Minecraft's.
 */
public interface IProfiler {
	IProfiler EMPTY = new IProfiler() {
	};
}
