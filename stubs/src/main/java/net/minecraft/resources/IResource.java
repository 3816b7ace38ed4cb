// Stand-in for Minecraft's IResource: one file of a resource pack.
package net.minecraft.resources;

import java.io.InputStream;

public interface IResource extends AutoCloseable {
	/** getInputStream */
	InputStream func_199027_b();
}
