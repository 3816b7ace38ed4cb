// Stand-in for Minecraft's ServerProperties: the values of server.properties.
package net.minecraft.server.dedicated;

import java.util.Properties;

import velrifen.base.mixins.common.server.ServerPropertiesMixin;

import net.minecraft.util.registry.DynamicRegistries;

public class ServerProperties extends PropertyManager implements ServerPropertiesMixin {
	/** motd */
	public final String field_218990_C;
	/** maxTickTime: ms one tick may take before the watchdog stops the server */
	public final long field_218998_K;
	private boolean syncChunkWrites;

	public ServerProperties(Properties properties, DynamicRegistries registries) {
		super(properties);
		this.field_218990_C = get("motd", "A Minecraft Server");
		this.field_218998_K = getLong("max-tick-time", 60000L);
		this.syncChunkWrites = getBoolean("sync-chunk-writes", true);
	}

	/** whether chunks are written synchronously */
	public boolean isSyncChunkWrites() {
		return syncChunkWrites;
	}

	@Override
	public void setSyncChunkWrites(boolean syncChunkWrites) {
		this.syncChunkWrites = syncChunkWrites;
	}
}
