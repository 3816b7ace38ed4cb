// Stand-in for Minecraft's PropertyManager: a properties file (server.properties) loaded and stored.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraftforge.fml.loading.FMLPaths;

public abstract class PropertyManager {
	private static final Logger LOGGER = LogManager.getLogger();
	protected final Properties serverProperties;

	protected PropertyManager(Properties properties) {
		this.serverProperties = properties;
	}

	/** load: the properties of a file, empty when it is missing or unreadable; a relative path is read from the game folder, the server's working directory */
	public static Properties func_218969_b(Path path) {
		// The game opens the path as given and logs a missing file as an error; this stub resolves
		// it against the game folder and skips a missing file silently.
		path = FMLPaths.GAMEDIR.get().resolve(path);
		Properties properties = new Properties();
		if (Files.exists(path)) {
			try (InputStream in = Files.newInputStream(path)) {
				properties.load(in);
			} catch (IOException e) {
				LOGGER.error("Failed to load properties from file: {}", path, e);
			}
		}
		return properties;
	}

	/** save */
	public void func_218970_c(Path path) {
		try (OutputStream out = Files.newOutputStream(path)) {
			serverProperties.store(out, "Minecraft server properties");
		} catch (IOException e) {
			LOGGER.error("Failed to store properties to file: {}", path, e);
		}
	}

	protected long getLong(String key, long fallback) {
		try {
			return Long.parseLong(get(key, Long.toString(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	protected boolean getBoolean(String key, boolean fallback) {
		return Boolean.parseBoolean(get(key, Boolean.toString(fallback)));
	}

	/** the value of a key; a missing key is written with its default, as the file on disk will show */
	protected String get(String key, String fallback) {
		String value = serverProperties.getProperty(key);
		if (value == null) {
			serverProperties.setProperty(key, fallback);
			return fallback;
		}
		return value;
	}
}
