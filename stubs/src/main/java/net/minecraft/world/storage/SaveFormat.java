// Stand-in for Minecraft's SaveFormat: a folder of saves, each opened as a LevelSave.
package net.minecraft.world.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class SaveFormat {
	private final Path savesDir;

	public SaveFormat(Path savesDir) {
		this.savesDir = savesDir;
	}

	/** getLevelSave */
	public LevelSave func_237274_c_(String name) throws IOException {
		return new LevelSave(savesDir.resolve(name));
	}

	public class LevelSave implements AutoCloseable {
		private final Path folder;

		public LevelSave(Path folder) throws IOException {
			this.folder = folder;
			Files.createDirectories(folder);
		}

		/** resolveFilePath */
		public Path func_237285_a_(FolderName name) {
			return folder.resolve(name.func_237255_a_());
		}

		@Override
		public void close() throws IOException {
		}
	}
}
