// Stand-in for Minecraft's ServerPropertiesProvider: holds the server.properties values.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.server.dedicated.PropertyManager;
import net.minecraft.server.dedicated.ServerProperties;
import net.minecraft.util.registry.DynamicRegistries;

public class ServerPropertiesProvider {
	private final Path path;
	private ServerProperties properties;

	public ServerPropertiesProvider(DynamicRegistries registries, Path path) {
		this.path = path;
		this.properties = new ServerProperties(PropertyManager.func_218969_b(path), registries);
	}

	/** getProperties */
	public ServerProperties func_219034_a() {
		return properties;
	}

	/** func_219033_a: replaces the values and writes them to the file */
	public void func_219033_a(UnaryOperator<ServerProperties> update) {
		(properties = update.apply(properties)).func_218970_c(path);
	}

	/** writes the values, with the defaults filled in, to the file */
	public void save() {
		properties.func_218970_c(path);
	}
}
