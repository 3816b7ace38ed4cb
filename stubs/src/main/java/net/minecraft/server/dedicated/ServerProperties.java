// Stand-in for Minecraft's ServerProperties: the values of server.properties.
package net.minecraft.server.dedicated;

import java.util.Properties;

import velrifen.base.mixins.common.server.ServerPropertiesMixin;

public class ServerProperties implements ServerPropertiesMixin {
	private final Properties properties;
	/** maxTickTime */
	public final long field_219022_x;
	private boolean syncChunkWrites;

	public ServerProperties(Properties properties) {
		this.properties = properties;
		this.field_219022_x = Long.parseLong(properties.getProperty("max-tick-time", "60000"));
		this.syncChunkWrites = Boolean.parseBoolean(properties.getProperty("sync-chunk-writes", "true"));
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isSyncChunkWrites() {
		return syncChunkWrites;
	}

	@Override
	public void setSyncChunkWrites(boolean syncChunkWrites) {
		this.syncChunkWrites = syncChunkWrites;
	}
}
