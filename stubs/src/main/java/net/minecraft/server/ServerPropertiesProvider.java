// Stand-in for Minecraft's ServerPropertiesProvider: holds the server.properties values.
package net.minecraft.server;

import net.minecraft.server.dedicated.ServerProperties;

public class ServerPropertiesProvider {
	private ServerProperties properties;

	public ServerPropertiesProvider(ServerProperties properties) {
		this.properties = properties;
	}

	/** getProperties */
	public ServerProperties func_219034_a() {
		return properties;
	}
}
