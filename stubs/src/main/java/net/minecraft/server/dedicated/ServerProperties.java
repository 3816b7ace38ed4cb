// Stand-in for Minecraft's ServerProperties: the values of server.properties.
package net.minecraft.server.dedicated;

import java.util.Properties;
import java.util.Random;

import velrifen.base.mixins.common.server.ServerPropertiesMixin;

import net.minecraft.util.registry.DynamicRegistries;

public class ServerProperties extends PropertyManager implements ServerPropertiesMixin {
	/** motd */
	public final String field_218990_C;
	/** maxTickTime: ms one tick may take before the watchdog stops the server */
	public final long field_218998_K;
	private boolean syncChunkWrites;
	/** level-name: the world folder in the game folder */
	public final String levelName;
	/** level-seed: the number, the hash of a text, or random when empty; kept as the number */
	public final long levelSeed;

	/**
	 * Only these keys are read, so a saved file gains only their defaults, unlike the game, which
	 * fills in every key.
	 */
	public ServerProperties(Properties properties, DynamicRegistries registries) {
		super(properties);
		this.field_218990_C = get("motd", "A Minecraft Server");
		this.field_218998_K = getLong("max-tick-time", 60000L);
		this.syncChunkWrites = getBoolean("sync-chunk-writes", true);
		this.levelName = get("level-name", "world");
		this.levelSeed = seed(get("level-seed", "").trim());
		serverProperties.setProperty("level-seed", Long.toString(levelSeed));
	}

	private static long seed(String text) {
		if (text.isEmpty())
			return new Random().nextLong();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return text.hashCode();
		}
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
