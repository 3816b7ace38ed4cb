// Stand-in for Forge's ModLoadingContext: takes the extensions a mod registers while it is constructed.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ModLoadingContext {
	private static final ModLoadingContext INSTANCE = new ModLoadingContext();
	private final Map<ExtensionPoint<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();

	public static ModLoadingContext get() {
		return INSTANCE;
	}

	public <T> void registerExtensionPoint(ExtensionPoint<T> point, Supplier<T> extension) {
		// Shared by all mods, unlike Forge, which keeps extensions per mod.
		extensions.put(point, extension);
	}
}
