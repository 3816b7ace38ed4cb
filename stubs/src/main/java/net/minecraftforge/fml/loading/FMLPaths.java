// Stand-in for Forge's FMLPaths: the game folder (set by the starts, default the working directory) and the config folder in it.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
	GAMEDIR(""),
	CONFIGDIR("config");

	private static volatile Path gameDir = Paths.get("").toAbsolutePath();
	private final String relative;

	FMLPaths(String relative) {
		this.relative = relative;
	}

	public static void setGameDir(Path dir) {
		gameDir = dir.toAbsolutePath().normalize();
	}

	/** @return the folder, created when missing */
	public Path get() {
		Path path = relative.isEmpty() ? gameDir : gameDir.resolve(relative);
		try {
			return Files.createDirectories(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
