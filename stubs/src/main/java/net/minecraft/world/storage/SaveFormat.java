// Stand-in for Minecraft's SaveFormat: a folder of saves, each opened as a LevelSave.
package net.minecraft.world.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.registry.DynamicRegistries;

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

		/**
		 * This stub only creates the folder; Minecraft's LevelSave also locks the save's
		 * session.lock and fails when another holds it.
		 */
		public LevelSave(Path folder) throws IOException {
			this.folder = folder;
			Files.createDirectories(folder);
		}

		/** resolveFilePath */
		public Path func_237285_a_(FolderName name) {
			return folder.resolve(name.func_237255_a_());
		}

		/** saveLevel: writes level.dat (the previous one kept as level.dat_old) */
		public void func_237287_a_(DynamicRegistries registries, IServerConfiguration configuration) {
			CompoundNBT root = new CompoundNBT();
			root.func_218657_a("Data", configuration.func_230411_a_(registries, null));
			try {
				Path temp = Files.createTempFile(folder, "level", ".dat");
				CompressedStreamTools.func_244264_a(root, temp.toFile());
				Path level = folder.resolve("level.dat");
				if (Files.exists(level))
					Files.copy(level, folder.resolve("level.dat_old"), StandardCopyOption.REPLACE_EXISTING);
				Files.move(temp, level, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException("Failed to save level " + folder, e);
			}
		}

		/**
		 * This close is empty; Minecraft releases that session lock here.
		 */
		@Override
		public void close() throws IOException {
		}
	}
}
